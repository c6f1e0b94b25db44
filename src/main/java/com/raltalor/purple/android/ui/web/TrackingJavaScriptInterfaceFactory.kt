package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.ui.web.tracking.TrackingJavaScriptInterface
import javax.inject.Inject

/** Creates the `_tracking` interface of a reader page's web view. */
class TrackingJavaScriptInterfaceFactory @Inject constructor(private val trackingManager: TrackingManager) {
    fun create(webView: WebView): TrackingJavaScriptInterface = TrackingJavaScriptInterface(trackingManager)
}
