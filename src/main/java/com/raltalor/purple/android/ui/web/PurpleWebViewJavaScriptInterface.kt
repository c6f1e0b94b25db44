package com.raltalor.purple.android.ui.web

import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.fragment.app.Fragment

import java.util.UUID

import com.raltalor.purple.android.dispatchers.DispatcherProvider
import mu.KLogging
/**
 * JavaScript interface for a [PurpleWebView], built on [BaseJavaScriptInterface].
 *
 * This class expects that one of the following is true:
 *   * The web view itself implements [WebViewCloseListener]
 *   * The web view's context implements [WebViewCloseListener]
 *   * The fragment or any of its parent fragments implements [WebViewCloseListener]
 */
class PurpleWebViewJavaScriptInterface(
    webView: WebView,
    dispatcherProvider: DispatcherProvider,
    private val fragment: Fragment
) : BaseJavaScriptInterface(webView, dispatcherProvider) {

    companion object : KLogging()

    /**
     * This function is used to close the [PurpleWebView] that is currently shown to the user.
     *
     * This is implemented in the following way:
     *
     * 1. If the web view is a [WebViewCloseListener], the close is handled on the web view.
     * If not, we might have the case that the web view's context is a [WebViewCloseListener]. Try that.
     * If that is not [WebViewCloseListener] either, continue and go for the fragment or
     * a parent fragment if necessary.
     * 2. We need to walk up the fragment hierarchy to find a fragment that implements [WebViewCloseListener].
     * If we reached the root and still nothing implements [WebViewCloseListener], we throw a
     * [JavascriptApiException].
     */
    @JavascriptInterface
    @Throws(JavascriptApiException::class)
    fun closeView() {
        logger.debug { "closeView" }
        /**
         * The order sets priority: the web view, then its context, then the fragment chain. Only
         * the first match is closed.
         */
        if (webView is WebViewCloseListener) {
            val webViewCloseListener = webView as WebViewCloseListener
            // Methods marked @JavascriptInterface run on a WebView background thread, so the close
            // is posted to the view's UI thread.
            webView.post {
                webViewCloseListener.closeWebView()
            }
        } else if (webView.context is WebViewCloseListener) {
            val contextCloseListener = webView.context as WebViewCloseListener
            webView.post {
                contextCloseListener.closeWebView()
            }
        } else if (fragment is WebViewCloseListener) {
            webView.post {
                fragment.closeWebView()
            }
        } else {
            // The fragment itself was checked above, so the walk starts at its parent and stops at
            // the first listener.
            var parentFragment: Fragment? = fragment.parentFragment
            while (parentFragment != null && parentFragment !is WebViewCloseListener) {
                parentFragment = parentFragment.parentFragment
            }
            // Reaching the root fragment with no listener leaves null, so this throws on the
            // calling thread and nothing is posted.
            val closeListener = parentFragment as WebViewCloseListener?
                ?: throw JavascriptApiException(
                    errorType = "UNKNOWN",
                    message = "No handler for closeView found"
                )
            webView.post {
                closeListener.closeWebView()
            }
        }
    }

    @JavascriptInterface
    fun generateCallbackId(): String {
        // Each call returns a new random UUID string of 36 characters.
        return UUID.randomUUID().toString()
    }
}
