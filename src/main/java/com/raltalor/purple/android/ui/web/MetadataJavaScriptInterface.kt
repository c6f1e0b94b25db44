/*
 * Exposes to page JavaScript one JSON object that merges the MetadataManager's values with values
 * the screen puts locally. Local values are added last, so they win on equal keys.
 */
package com.raltalor.purple.android.ui.web

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import java.util.concurrent.ConcurrentHashMap
import metadata.MetadataManager
import mu.KLogging

/**
 * JavaScript interface `_metadata`: gives the page the app's metadata (from the [MetadataManager])
 * and the values the screen puts for it.
 */
class MetadataJavaScriptInterface(
    webView: WebView,
    dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider()
) : BaseJavaScriptInterface(webView, dispatcherProvider) {

    private val metadata: MutableMap<String, String> = ConcurrentHashMap()

    var metadataManager: MetadataManager? = null

    fun putMetadata(key: String, value: String?) {
        // A null value removes the local key, so the manager's value for it, if any, shows again.
        if (value == null) {
            metadata.remove(key)
        } else {
            metadata[key] = value
        }
    }

    @JavascriptInterface
    fun getMetadata(): String {
        // With no manager set, only the local values are returned, as a JSON object that may be
        // empty.
        val all = metadataManager?.getMetadata().orEmpty() + metadata
        logger.debug { "getMetadata: ${all.keys}" }
        return JavaScriptApiUtil.gson.toJson(all)
    }

    companion object : KLogging()
}
