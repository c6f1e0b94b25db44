package com.raltalor.purple.android.ui.web

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.raltalor.purple.storytellingengine.android.widget.webview.WebRequestInterceptor

/**
 * Implementation of [WebRequestInterceptor] that delegates to [RequestHandler].
 *
 * @param requestHandler The [RequestHandler] to delegate requests to.
 */
class RequestInterceptorAdapter(private val requestHandler: RequestHandler) : WebRequestInterceptor {
    override fun handleUrl(url: String): Boolean {
        return requestHandler.handleUrl(url)
    }

    override fun handleRequest(webResourceRequest: WebResourceRequest): WebResourceResponse? {
        return requestHandler.handleRequest(webResourceRequest)
    }
}
