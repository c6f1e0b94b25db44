package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import com.raltalor.purple.android.ui.web.state.StateJavaScriptInterface
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/** Creates the `_state` interface of a reader page's web view; the pages share one set of values. */
class StateJavaScriptInterfaceFactory @Inject constructor() {
    fun create(webView: WebView): StateJavaScriptInterface = StateJavaScriptInterface(states)

    private companion object {
        val states = ConcurrentHashMap<String, String>()
    }
}
