package com.raltalor.purple.android.ui.web.bookmark

import android.app.Application
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.raltalor.purple.android.ui.web.RequestHandler
import com.raltalor.purple.android.ui.web.UriSchemes
import java.io.File

/**
 * Answers `resource://bookmark/<file>` with the screenshots of the bookmarks (`files/bookmarks` of the app, where
 * the bookmark manager keeps them).
 */
class BookmarkResourcesRequestHandler(private val application: Application) : RequestHandler {

    override fun handleUrl(url: String): Boolean = isBookmarkUri(Uri.parse(url))

    override fun handleRequest(request: WebResourceRequest): WebResourceResponse? {
        val uri = request.url
        // Returning null means this handler gives no answer for URIs that aren't its own.
        if (!isBookmarkUri(uri)) {
            return null
        }
        val file = File(File(application.filesDir, "bookmarks"), uri.path.orEmpty().trimStart('/'))
        // A missing file, or a path that names a directory, gets a 404 with an empty body.
        if (!file.isFile) {
            return WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", emptyMap(), null)
        }
        // Every file found is sent as PNG, whatever its name.
        return WebResourceResponse("image/png", null, file.inputStream())
    }

    private fun isBookmarkUri(uri: Uri): Boolean = UriSchemes.isResourceUri(uri) && uri.host == HOST

    companion object {
        const val HOST = "bookmark"
    }
}
