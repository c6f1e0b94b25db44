/*
 * Lazily builds a log message for an HTTP error response, combining the request method and URL
 * with the response status code and reason phrase.
 */
package com.raltalor.purple.android.ui.web

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

internal class WebFragmentMyWebViewClientOnReceivedHttpErrorClosure(
    private val request: WebResourceRequest,
    private val response: WebResourceResponse
) : () -> Any? {
    override fun invoke(): Any? {
        return "onReceivedHttpError[request=${request.method} ${request.url}, error=${response.statusCode} ${response.reasonPhrase}]"
    }
}
