package com.raltalor.purple.android.ui.web.state

import android.webkit.JavascriptInterface
import java.util.concurrent.ConcurrentHashMap

/** `_state` of the reader's web pages: values a page keeps while the app runs. */
class StateJavaScriptInterface(private val states: ConcurrentHashMap<String, String>) {
    @JavascriptInterface
    fun get(key: String): String? = states[key]

    @JavascriptInterface
    fun set(key: String, value: String) {
        states[key] = value
    }
}
