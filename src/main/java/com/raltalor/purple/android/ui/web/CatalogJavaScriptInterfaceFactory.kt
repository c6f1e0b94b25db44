package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import com.raltalor.purple.android.ui.web.catalog.CatalogJavaScriptInterface

interface CatalogJavaScriptInterfaceFactory {

    /**
     * Create instance of [CatalogJavaScriptInterface].
     *
     * @param webView The [WebView] the interface is created for.
     */
    fun create(webView: WebView): CatalogJavaScriptInterface
}
