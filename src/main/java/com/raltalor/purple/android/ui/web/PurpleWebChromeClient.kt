/*
 * Routes a WebView's chrome callbacks to an optional delegate WebChromeClient and handles link and
 * new-window requests itself. Nearly every callback forwards to the delegate set through
 * setDelegate. While no delegate is set, callbacks that return a value fall back to the
 * WebChromeClient defaults, and the others do nothing. Window-opening requests get a fresh WebView
 * whose WebViewClient sends each URL it would load to handleOpenUrl. handleOpenUrl first offers
 * the URL to the PurpleWebView's action URL manager, and otherwise navigates to an in-app web
 * screen through the navigation controller found from the PurpleWebView.
 */
package com.raltalor.purple.android.ui.web

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation

import com.raltalor.purple.android.NavigationHelper
import com.raltalor.purple.android.actionurls.ActionUrl
import mu.KLogging
import app.navigation.NavigationDirections

class PurpleWebChromeClient(
    private val purpleWebView: PurpleWebView
) : WebChromeClient() {

    /**
     * Attached only to WebViews made in onCreateWindow. Returning true from handleOpenUrl keeps
     * that WebView from loading the URL, while false lets the WebView load it itself.
     */
    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return handleOpenUrl(url)
        }
    }
    /**
     * Null until setDelegate is called and may be replaced or cleared later; each callback reads
     * it at call time.
     */
    private var delegate: WebChromeClient? = null

    override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
        delegate?.onConsoleMessage(message, lineNumber, sourceID)
    }

    @Suppress("DEPRECATION")
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        delegate?.onShowCustomView(view, callback)
    }

    /**
     * Returns true even when there is no delegate, so the WebView treats every console message as
     * handled.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        delegate?.onConsoleMessage(consoleMessage)
        return true
    }

    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback) {
        delegate?.onShowCustomView(view, requestedOrientation, callback)
    }

    /**
     * Returns true when the URL was taken over, either as an action URL or by navigating to the
     * in-app browser screen. It returns false only when the context is not a FragmentActivity,
     * which leaves the caller to fall back to default loading. Example: with no action URL manager
     * and a FragmentActivity context, an https URL navigates and returns true.
     */
    fun handleOpenUrl(url: String): Boolean {
        val actionUrlManager = purpleWebView.actionUrlManager
        // if we have an action URL manager, action URLs should be handled inside the manager
        // so the target is not handled here
        if (!url.mailto && !url.sms && !url.tel && actionUrlManager?.handleActionUrlAsync(
                ActionUrl(
                    Uri.parse(url)
                )
            ) == true
        ) {
            // opened as an action URL
            return true
        } else {
            // opened as normal URL like a web site
            val context = purpleWebView.context
            // Navigation.findNavController looks the controller up from purpleWebView, so this
            // branch needs the view to sit under a navigation host, or the lookup throws
            // IllegalStateException.
            if (context is FragmentActivity) {
                logger.info { "Open external url in in-app browser: $url" }
                // The target screen gets an empty title, shows the title bar, status bar and
                // controls, hides the app logo and menu, and cannot open the URL externally.
                val direction = NavigationDirections.navigateToWeb(
                    url = url,
                    title = "",
                    showTitleBar = true,
                    showAppLogo = false,
                    showStatusBar = true,
                    showControls = true,
                    allowOpenExternal = false,
                    disableAppMenu = true
                )
                NavigationHelper.navigate(
                    Navigation.findNavController(purpleWebView),
                    context,
                    direction
                )
            } else {
                // Without a FragmentActivity there is no navigation target, so the URL is reported
                // as not handled.
                return false
            }
        }
        return true
    }

    fun setDelegate(delegate: WebChromeClient?) {
        this.delegate = delegate
    }

    /**
     * A null result from the delegate also falls back to the platform default, not only a missing
     * delegate.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return delegate?.defaultVideoPoster ?: super.getDefaultVideoPoster()
    }

    override fun getVideoLoadingProgressView(): View? {
        return delegate?.videoLoadingProgressView ?: super.getVideoLoadingProgressView()
    }

    override fun getVisitedHistory(callback: ValueCallback<Array<String>>) {
        delegate?.getVisitedHistory(callback)
    }

    override fun onCloseWindow(window: WebView) {
        delegate?.onCloseWindow(window)
    }

    /**
     * Accepts every new window, whatever isDialog or isUserGesture say. The WebViewTransport in
     * resultMsg must receive the new WebView before sendToTarget, which hands the view back to the
     * opener. Because the new view gets webViewClient, the URL it is asked to load goes through
     * handleOpenUrl.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val newWebView = WebView(view.context)
        newWebView.webViewClient = webViewClient
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    override fun onExceededDatabaseQuota(
        url: String,
        databaseIdentifier: String,
        quota: Long,
        estimatedDatabaseSize: Long,
        totalQuota: Long,
        quotaUpdater: WebStorage.QuotaUpdater
    ) {
        delegate?.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)
    }

    override fun onGeolocationPermissionsHidePrompt() {
        delegate?.onGeolocationPermissionsHidePrompt()
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        delegate?.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onHideCustomView() {
        delegate?.onHideCustomView()
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // This callback and the other Js callbacks use the super result only when delegate is
        // null; a delegate's own Boolean is returned unchanged.
        return delegate?.onJsAlert(view, url, message, result) ?: super.onJsAlert(view, url, message, result)
    }

    override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
        return delegate?.onJsBeforeUnload(view, url, message, result) ?: super.onJsBeforeUnload(view, url, message, result)
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        return delegate?.onJsConfirm(view, url, message, result) ?: super.onJsConfirm(view, url, message, result)
    }

    override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
        return delegate?.onJsPrompt(view, url, message, defaultValue, result) ?: super.onJsPrompt(view, url, message, defaultValue, result)
    }

    override fun onJsTimeout(): Boolean {
        return delegate?.onJsTimeout() ?: super.onJsTimeout()
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        delegate?.onPermissionRequest(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
        delegate?.onPermissionRequestCanceled(request)
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        delegate?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap) {
        delegate?.onReceivedIcon(view, icon)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        delegate?.onReceivedTitle(view, title)
    }

    override fun onReceivedTouchIconUrl(view: WebView, url: String, precomposed: Boolean) {
        delegate?.onReceivedTouchIconUrl(view, url, precomposed)
    }

    override fun onRequestFocus(view: WebView) {
        delegate?.onRequestFocus(view)
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        // A true result commits the handler to invoke filePathCallback later; with no delegate the
        // WebChromeClient default decides.
        return delegate?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    /**
     * Supplies the logger used in handleOpenUrl.
     */
    companion object : KLogging()
}
