package com.raltalor.purple.android.ui.web.share

import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView

/** `_share` of the reader's web pages: shares a text through the system's share sheet. */
class ShareJavaScriptInterface(private val webView: WebView) {
    @JavascriptInterface
    fun share(text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        webView.post {
            webView.context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
