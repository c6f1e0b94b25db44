package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import dagger.assisted.AssistedFactory
import com.raltalor.purple.android.app.purple.web.app.AppJavaScriptInterface

@AssistedFactory
interface AppJavaScriptInterfaceFactory {

    /**
     * Creates a new instance of [AppJavaScriptInterface].
     *
     * @param webView The [WebView] instance.
     * @param registerActivityLifecycle Flag to indicate whether to register activity lifecycle callbacks.
     */
    fun create(webView: WebView, registerActivityLifecycle: Boolean): AppJavaScriptInterface
}
