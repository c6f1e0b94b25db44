/*
 * Renders a share URL from a Mustache template using the APP_ID, CONTENT_ID, PAGE_ALIAS_OR_ID and
 * PREVIEW values collected through chained setters. create makes the instance, and build executes
 * the template against the collected map.
 */
package com.raltalor.purple.android.presenter.storytelling.sharing

import com.samskivert.mustache.Mustache
import com.samskivert.mustache.Template
import java.util.LinkedHashMap

/**
 * Builder for retrieving a share url from a template.
 */
class ShareUrlBuilder private constructor(urlTemplate: String?) {
    private val params: MutableMap<String, String> = LinkedHashMap()
    /**
     * A null or whitespace-only template compiles to an empty template, so build then returns an
     * empty string; keys that were never set also render empty.
     */
    private val template: Template = Mustache.compiler().defaultValue("").nullValue("")
        .compile(urlTemplate.orEmpty().trim())

    fun setAppId(appId: String): ShareUrlBuilder {
        params["APP_ID"] = appId
        return this
    }

    fun build(): String {
        return template.execute(params)
    }

    fun setContentId(contentId: String): ShareUrlBuilder {
        params["CONTENT_ID"] = contentId
        return this
    }

    fun setPageAliasOrId(pageIdOrAlias: String): ShareUrlBuilder {
        params["PAGE_ALIAS_OR_ID"] = pageIdOrAlias
        return this
    }

    fun setPreview(preview: Boolean): ShareUrlBuilder {
        // The flag is stored as the text "true" or "false", so setPreview(true) puts "true"
        // wherever the template references PREVIEW.
        params["PREVIEW"] = preview.toString()
        return this
    }

    companion object {
        fun create(urlTemplate: String?): ShareUrlBuilder {
            return ShareUrlBuilder(urlTemplate)
        }
    }
}
