package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import dagger.assisted.AssistedFactory
import com.raltalor.purple.android.ui.web.consent.ConsentJavaScriptInterface

@AssistedFactory
interface ConsentJavaScriptInterfaceFactory {

    /**
     * Create instance of [ConsentJavaScriptInterface].
     *
     * @param webView The [WebView] the interface is created for.
     */
    fun create(webView: WebView): ConsentJavaScriptInterface
}
