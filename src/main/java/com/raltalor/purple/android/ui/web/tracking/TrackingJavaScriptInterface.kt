package com.raltalor.purple.android.ui.web.tracking

import android.webkit.JavascriptInterface
import app.tracking.events.AbstractAppEvent
import com.raltalor.purple.android.tracking.TrackingManager

/** `_tracking` of the reader's web pages: tracks the page's events with the app's tracking. */
class TrackingJavaScriptInterface(private val trackingManager: TrackingManager) {
    @JavascriptInterface
    fun trackEvent(name: String) {
        trackingManager.trackEvent(object : AbstractAppEvent(name) {})
    }
}
