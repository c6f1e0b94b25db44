package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import dagger.assisted.AssistedFactory
import com.raltalor.purple.android.ui.web.content.ContentJavaScriptInterface

@AssistedFactory
interface ContentJavaScriptInterfaceFactory {

    /**
     * Create instance of [ContentJavaScriptInterface].
     *
     * @param webView The [WebView] the interface is created for.
     */
    fun create(webView: WebView): ContentJavaScriptInterface
}
