package com.raltalor.purple.android.ui.web

/**
 * Closes the web view shown to the user (see [PurpleWebViewJavaScriptInterface.closeView]).
 */
interface WebViewCloseListener {
    fun closeWebView()
}
