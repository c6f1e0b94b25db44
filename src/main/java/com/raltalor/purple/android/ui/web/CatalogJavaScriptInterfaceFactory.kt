package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import dagger.assisted.AssistedFactory
import com.raltalor.purple.android.ui.web.catalog.CatalogJavaScriptInterface

@AssistedFactory
interface CatalogJavaScriptInterfaceFactory {

    /**
     * Create instance of [CatalogJavaScriptInterface].
     *
     * @param webView The [WebView] the interface is created for.
     */
    fun create(webView: WebView): CatalogJavaScriptInterface
}
