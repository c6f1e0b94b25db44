package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import com.raltalor.purple.android.ui.web.share.ShareJavaScriptInterface
import javax.inject.Inject

/** Creates the `_share` interface of a reader page's web view. */
class ShareJavaScriptInterfaceFactory @Inject constructor() {
    fun create(webView: WebView): ShareJavaScriptInterface = ShareJavaScriptInterface(webView)
}
