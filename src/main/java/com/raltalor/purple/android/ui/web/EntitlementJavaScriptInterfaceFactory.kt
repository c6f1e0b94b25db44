package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import dagger.assisted.AssistedFactory
import com.raltalor.purple.android.ui.web.entitlement.EntitlementJavaScriptInterface

@AssistedFactory
interface EntitlementJavaScriptInterfaceFactory {

    /**
     * Create instance of [EntitlementJavaScriptInterface].
     *
     * @param webView The [WebView] the interface is created for.
     */
    fun create(webView: WebView): EntitlementJavaScriptInterface
}
