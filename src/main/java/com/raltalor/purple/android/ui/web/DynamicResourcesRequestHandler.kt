package com.raltalor.purple.android.ui.web

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.raltalor.purple.android.resources.AppResourcesManager
import mu.KLogging
import patterns.ActionUrlPatterns

/**
 * Answers `resource://dynamic/<path>` and its action URL form `purple://app/resource/dynamic/<path>` (the URL the
 * web screen is opened with) from the downloaded app resources.
 */
class DynamicResourcesRequestHandler(private val appResourcesManager: AppResourcesManager) : RequestHandler {

    override fun handleUrl(url: String): Boolean = isDynamicUri(Uri.parse(url))

    override fun handleRequest(request: WebResourceRequest): WebResourceResponse? {
        val uri = request.url
        if (!isDynamicUri(uri)) {
            return null
        }
        val path = if (UriSchemes.isResourceUri(uri)) uri.path.orEmpty() else uri.path.orEmpty().removePrefix(ACTION_PATH).trimStart('/')
        val file = appResourcesManager.getFile(path)
        if (file == null) {
            logger.warn { "No app resource $path" }
            return WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", emptyMap(), null)
        }
        return resourceResponse(path, file.inputStream())
    }

    private fun isDynamicUri(uri: Uri): Boolean =
        UriSchemes.isResourceUri(uri) && uri.host == HOST || ActionUrlPatterns.INTERNAL_URL.matcher(uri.toString()).matches()

    companion object : KLogging() {
        const val HOST = "dynamic"

        /** Path of the action URL form before the resource's path. */
        private const val ACTION_PATH = "/resource/dynamic/"
    }
}
