package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import com.raltalor.purple.android.ui.web.media.MediaJavaScriptInterface

interface MediaJavaScriptInterfaceFactory {
    fun createMediaInterface(webView: WebView): MediaJavaScriptInterface
}
