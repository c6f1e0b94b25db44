/*
 * Lazily builds a log message for a failed WebView request, formatting its method, URL, error code
 * and description only when invoked.
 */
package com.raltalor.purple.android.ui.web

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

internal class WebFragmentMyWebViewClientOnReceivedErrorClosure(
    private val request: WebResourceRequest,
    private val error: WebResourceError
) : () -> Any? {
    override fun invoke(): Any? {
        return "onReceivedError[request=${request.method} ${request.url}, error=${error.errorCode} ${error.description}]"
    }
}
