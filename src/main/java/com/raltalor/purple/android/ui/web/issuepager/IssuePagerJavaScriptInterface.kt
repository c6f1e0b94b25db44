package com.raltalor.purple.android.ui.web.issuepager

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.issue.pager.MultiIssuePager

/**
 * `_issuePager` of the reader's web pages and of its error page: the display mode and issues of the pager
 * ([issuePagerFragmentHost]) and the reload of the error page ([onReload], then the page loads again).
 */
class IssuePagerJavaScriptInterface(
    private val purpleWebView: WebView,
    private val issuePagerFragmentHost: MultiIssuePager,
    private val onReload: () -> Unit = {},
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun getDisplayMode(): String = issuePagerFragmentHost.getDisplayMode().name

    @JavascriptInterface
    fun getIssueIds(): String = issuePagerFragmentHost.getIssues().joinToString(",", "[", "]") { "\"${it.id}\"" }

    @JavascriptInterface
    fun reload() {
        mainHandler.post {
            onReload()
            purpleWebView.reload()
        }
    }
}
