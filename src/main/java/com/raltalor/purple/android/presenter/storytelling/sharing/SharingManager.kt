/*
 * Assembles share strings for the whole app, for a piece of content and for a single page. Each
 * one joins a URL built from the app config's sharing templates with a text template read from the
 * key-value source. Each path logs a warning and returns null when the app config is absent,
 * except a page share that has its own external URL. The preview flag in every generated URL is
 * true only in the TEST release mode, and the text and URL are joined by one space.
 */
package com.raltalor.purple.android.presenter.storytelling.sharing

import com.raltalor.purple.android.commons.bundle.SharingProperties
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.config.KeyValueSource
import com.raltalor.purple.android.config.ReleaseMode
import mu.KLogging

class SharingManager(private val configurationManager: Config, private val dynamicConfigManager: KeyValueSource) {

    companion object : KLogging()

    val appShareText: String?
        get() {
            val appConfig = configurationManager.appConfig
            if (appConfig == null) {
                logger.warn { "There is no app config" }
                return null
            }
            val urlTemplate = appConfig.sharingConfig.appUrlTemplate
            val appShareUrl = ShareUrlBuilder.create(urlTemplate)
                .setAppId(configurationManager.appId)
                .setPreview(configurationManager.releaseMode == ReleaseMode.TEST)
                .build()
            val textTemplate = dynamicConfigManager.getValue("app_sharing_text")
            val appShareText = ShareTextBuilder.create(textTemplate)
                .setAppName(configurationManager.appName)
                .build()
            /**
             * A blank rendered text yields the bare URL instead of a URL with a leading space.
             */
            if (appShareText.isBlank()) {
                return appShareUrl
            }
            return "$appShareText $appShareUrl"
        }

    fun getContentShareText(contentId: String, contentName: String): String? {
        val appConfig = configurationManager.appConfig
        if (appConfig == null) {
            logger.warn { "There is no app config" }
            return null
        }
        val urlTemplate = appConfig.sharingConfig.contentUrlTemplate
        val appShareUrl = ShareUrlBuilder.create(urlTemplate)
            .setAppId(configurationManager.appId)
            .setContentId(contentId).setPreview(configurationManager.releaseMode == ReleaseMode.TEST)
            .build()
        val textTemplate = dynamicConfigManager.getValue("content_sharing_text")
        val appShareText = ShareTextBuilder.create(textTemplate)
            .setAppName(configurationManager.appName)
            .setContentName(contentName)
            .build()
        if (appShareText.isBlank()) {
            return appShareUrl
        }
        return "$appShareText $appShareUrl"
    }

    fun getPageShareText(
        pageId: String,
        pageAlias: String?,
        sharingProperties: SharingProperties?,
        issueId: String
    ): String? {
        // Unpacks the optional sharing properties; a null properties object behaves like no text
        // and no external URL.
        return getPageShareText(
            pageId,
            pageAlias,
            sharingProperties?.text,
            sharingProperties?.externalUrl,
            issueId
        )
    }

    fun getPageShareText(
        pageId: String,
        pageAlias: String?,
        sharingText: String?,
        externalUrl: String?,
        issueId: String
    ): String? {
        // A non-empty external URL is used as is and skips the app config check entirely.
        val sharingUrl = if (externalUrl.isNullOrEmpty()) {
            val appConfig = configurationManager.appConfig ?: run {
                logger.warn { "There is no app config" }
                return null
            }
            // A non-empty alias wins over the id, e.g. alias "intro" with id "42" gives
            // PAGE_ALIAS_OR_ID "intro".
            val pageAliasOrId = if (!pageAlias.isNullOrEmpty()) {
                pageAlias
            } else {
                pageId
            }
            ShareUrlBuilder.create(appConfig.sharingConfig.contentUrlTemplate)
                .setAppId(configurationManager.appId)
                .setContentId(issueId)
                .setPreview(configurationManager.releaseMode == ReleaseMode.TEST)
                .setPageAliasOrId(pageAliasOrId)
                .build()
        } else {
            externalUrl
        }
        // Unlike the other share texts, only a null text is dropped here; an empty or blank text
        // still produces a leading space before the URL.
        return if (sharingText == null) {
            sharingUrl
        } else {
            String.format("%s %s", sharingText, sharingUrl)
        }
    }
}
