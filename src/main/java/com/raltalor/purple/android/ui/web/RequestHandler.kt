package com.raltalor.purple.android.ui.web

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/**
 * Handles requests of a web view: [handleUrl] tells whether a URL is served by this handler,
 * [handleRequest] answers it (or `null` to let the web view load it).
 */
interface RequestHandler {
    fun handleUrl(url: String): Boolean

    fun handleRequest(request: WebResourceRequest): WebResourceResponse?
}
