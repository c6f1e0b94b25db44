/*
 * Serves files of downloaded issues to web views. The first path segment picks the issue's content
 * provider from the IssueContentManager, and the remaining segments form the file path inside it.
 * A missing provider or file gives a logged 404.
 */
package com.raltalor.purple.android.ui.web

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.raltalor.purple.android.kiosk.IssueContentManager
import issues.DownloadableIssueService
import mu.KLogging

/**
 * Answers `resource://issue/<issueId>/<path>` ([createUri]) from the files of the downloaded issue's content.
 */
class IssueContentRequestHandler(
    private val downloadableIssueService: DownloadableIssueService,
    private val issueContentManager: IssueContentManager,
) : RequestHandler {

    override fun handleUrl(url: String): Boolean = isIssueUri(Uri.parse(url))

    override fun handleRequest(request: WebResourceRequest): WebResourceResponse? {
        val uri = request.url
        if (!isIssueUri(uri)) {
            return null
        }
        val segments = uri.pathSegments
        val path = segments.drop(1).joinToString("/")
        val provider = segments.firstOrNull()?.let { issueContentManager.getContentProvider(it) }
        // Existence is checked before opening, so a missing file is answered with the 404 and is
        // not opened.
        if (provider == null || !provider.exists(path)) {
            logger.warn { "No issue content $uri" }
            return WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", emptyMap(), null)
        }
        return resourceResponse(path, provider.open(path))
    }

    private fun isIssueUri(uri: Uri): Boolean = UriSchemes.isResourceUri(uri) && uri.host == HOST

    companion object : KLogging() {
        const val HOST = "issue"

        /** The URI of the file [path] of the content of the issue [issueId]. */
        fun createUri(issueId: String, path: String): Uri =
            Uri.Builder().scheme(UriSchemes.RESOURCE).authority(HOST).appendPath(issueId).appendEncodedPath(path).build()
    }
}
