/*
 * Dagger assisted factory that builds a MediaJavaScriptInterface, taking the WebView as its
 * assisted argument.
 */
package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import dagger.assisted.AssistedFactory
import com.raltalor.purple.android.ui.web.media.MediaJavaScriptInterface

@AssistedFactory
interface MediaJavaScriptInterfaceFactory {
    fun createMediaInterface(webView: WebView): MediaJavaScriptInterface
}
