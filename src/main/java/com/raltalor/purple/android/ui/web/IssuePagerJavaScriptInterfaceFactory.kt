package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import app.issue.pager.MultiIssuePager
import com.raltalor.purple.android.ui.web.issuepager.IssuePagerJavaScriptInterface
import javax.inject.Inject

/** Creates the `_issuePager` interface of a reader page's web view. */
class IssuePagerJavaScriptInterfaceFactory @Inject constructor() {
    fun create(webView: WebView, multiIssuePager: MultiIssuePager): IssuePagerJavaScriptInterface =
        IssuePagerJavaScriptInterface(webView, multiIssuePager)
}
