package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import com.raltalor.purple.android.ui.web.app.AppJavaScriptInterface

interface AppJavaScriptInterfaceFactory {

    /**
     * Creates a new instance of [AppJavaScriptInterface].
     *
     * @param webView The [WebView] instance.
     * @param registerActivityLifecycle Flag to indicate whether to register activity lifecycle callbacks.
     */
    fun create(webView: WebView, registerActivityLifecycle: Boolean): AppJavaScriptInterface
}
