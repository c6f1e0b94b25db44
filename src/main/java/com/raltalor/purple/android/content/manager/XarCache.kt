/*
 * Keeps one XarSource per package bundle, each built on demand from the bundle's URL and held in
 * an ExpiringValue with a fifty-minute lifetime. getOrCreateXarSource records the last source it
 * hands out, and findEntry searches that source first, then every cached one, for an entry by
 * name.
 */
package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.content.manager.database.PackageBundle
import com.raltalor.xar.HttpXarSource
import com.raltalor.xar.XarEntry
import com.raltalor.xar.XarSource
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.api.UrlProvider
import mu.KLogging
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class XarCache(contentManager: ContentManager, private val httpClient: OkHttpClient) {

    /**
     * Resolved lazily, so the content manager's package listener need only be set before the first
     * source is built; a null listener makes requireNotNull throw.
     */
    private val urlProvider: UrlProvider by lazy { requireNotNull(contentManager.getPackageListener()) }

    private val xarSources = mutableMapOf<PackageBundle, ExpiringValue<XarSource>>()

    private fun createXarSource(packageBundle: PackageBundle): XarSource {
        val url = urlProvider.urlFor(packageBundle)
        val finalUrl = try {
            // Resolve the final URL after any redirects; fall back to the original URL on failure.
            val call = httpClient.newCall(Request.Builder().url(url).get().build())
            // Only the URL is kept; use closes the response so its connection is released.
            call.execute().use { response -> response.request.url }
        } catch (e: Exception) {
            url
        }
        // The source reads from the URL reached after redirects and parses its table of contents
        // with PurpleXarTocParser.
        return HttpXarSource(finalUrl.toString(), httpClient).apply {
            customParser = PurpleXarTocParser()
        }
    }

    fun clearCache() {
        // lastSource is left set, so findEntry can still search it after the cache is cleared.
        xarSources.clear()
    }

    fun getOrCreateXarSource(packageBundle: PackageBundle): XarSource =
        xarSources.getOrPut(packageBundle) {
            ExpiringValue(50, TimeUnit.MINUTES) {
                logger.info { "Creating new XarSource for $packageBundle" }
                createXarSource(packageBundle)
            }
        }.get().also { lastSource = it }

    /** The archive handed out last: the one being indexed, asked first by [findEntry]. */
    @Volatile
    private var lastSource: XarSource? = null

    /**
     * Finds the entry named [fileName] among the archives read so far.
     */
    fun findEntry(fileName: String): XarEntry? =
        (listOfNotNull(lastSource) + xarSources.values.toList().map { it.get() })
            .firstNotNullOfOrNull { source -> source.entries.firstOrNull { it.name == fileName } }

    companion object : KLogging()
}
