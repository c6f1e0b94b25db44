package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import dagger.assisted.AssistedFactory
import com.raltalor.purple.android.ui.web.store.StoreJavaScriptInterface

/**
 * Dagger generates the implementation. webView is the assisted parameter, and all other
 * dependencies are injected.
 */
@AssistedFactory
interface StoreJavaScriptInterfaceFactory {

    /**
     * Create instance of [StoreJavaScriptInterface].
     *
     * @param webView The [WebView] the interface is created for.
     */
    fun create(webView: WebView): StoreJavaScriptInterface
}
