/*
 * Serves web view requests for the resource scheme with host `assets` from the app's bundled
 * assets. It returns a typed stream response, or a logged plain-text 404 when the asset cannot be
 * opened.
 */
package com.raltalor.purple.android.ui.web

import android.app.Application
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.io.IOException
import mu.KLogging

/**
 * Answers `resource://assets/<path>` from the app's assets.
 */
class AndroidAssetsRequestHandler(private val application: Application) : RequestHandler {

    override fun handleUrl(url: String): Boolean = isAssetUri(Uri.parse(url))

    override fun handleRequest(request: WebResourceRequest): WebResourceResponse? {
        val uri = request.url
        if (!isAssetUri(uri)) {
            return null
        }
        val path = uri.path.orEmpty().removePrefix("/")
        return try {
            // A missing asset makes `open` throw IOException, which becomes a 404 rather than
            // null, so the web view does not try to load the URL itself.
            resourceResponse(path, application.assets.open(path))
        } catch (e: IOException) {
            logger.warn { "No asset $path: ${e.message}" }
            WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", emptyMap(), null)
        }
    }

    private fun isAssetUri(uri: Uri): Boolean = UriSchemes.isResourceUri(uri) && uri.host == HOST

    companion object : KLogging() {
        const val HOST = "assets"
    }
}
