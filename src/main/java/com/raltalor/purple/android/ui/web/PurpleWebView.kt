/*
 * Wraps WebView so the app's request interception and JavaScript bridges are installed once and
 * stay installed. The internal chrome and view clients are set through `super` at construction,
 * and later `setWebChromeClient`/`setWebViewClient` calls only swap their delegates. Calling
 * `setPurpleWebViewContext` (directly or through `setup`) wires the page to the app: it rebuilds
 * the request handlers, disposes and recreates the named JavaScript interfaces, and turns on the
 * settings. Lifecycle calls go to WebView and, once `_app` exists, to the page as lifecycle
 * events; `destroy` disposes every bridge before the platform teardown.
 */
package com.raltalor.purple.android.ui.web

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.raltalor.purple.android.HasPurpleApplicationComponent
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.app.purple.web.app.AppJavaScriptInterface
import com.raltalor.purple.android.app.purple.web.app.LifecycleEventType
import com.raltalor.purple.android.ui.web.bookmark.BookmarkJavaScriptInterface
import com.raltalor.purple.android.ui.web.consent.ConsentJavaScriptInterface
import com.raltalor.purple.android.ui.web.content.ContentJavaScriptInterface
import com.raltalor.purple.android.ui.web.entitlement.EntitlementJavaScriptInterface
import com.raltalor.purple.android.ui.web.media.MediaJavaScriptInterface
import com.raltalor.purple.android.ui.web.store.StoreJavaScriptInterface
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import mu.KLogging

/**
 * The app's web view: sets up the settings and the JavaScript interfaces (`_metadata`, and `_app`, `_bookmark`,
 * `_consent`, `_content`, `_entitlement`, `_media`, `_store` built from the services of a [PurpleWebViewContext], and
 * `_catalog` from the application's object graph), keeps its internal [PurpleWebChromeClient] (pop-up windows go to the
 * [actionUrlManager] or the in-app browser) and its internal web view client (answers `resource://`
 * URLs and the app resource pages `purple://app/resource/dynamic/...` with its [RequestHandler]s) and delegates to
 * the clients set from outside.
 */
class PurpleWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Listener of a [PurpleWebView].
     */
    interface Listener {
        /**
         * The page asked to be loaded again.
         */
        fun onReloadRequested()
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners while `requestReload` iterates.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    private val purpleWebChromeClient = PurpleWebChromeClient(this)

    /**
     * Copy-on-write because `shouldInterceptRequest` runs on a web view background thread while
     * `setPurpleWebViewContext` may replace the handlers on the main thread.
     */
    private val requestHandlers = CopyOnWriteArrayList<RequestHandler>()

    private val purpleWebViewClient = PurpleWebViewClient()

    /**
     * At most one handler; while set, it takes every back key release.
     */
    private var backPressHandler: BackPressHandler? = null

    private var purpleWebViewContext: PurpleWebViewContext? = null

    var actionUrlManager: ActionUrlManager? = null

    /**
     * Created and registered in `init`, unlike the context-built interfaces, so `_metadata` exists
     * before `setup`; its manager is filled in later.
     */
    val metadataJavaScriptInterface = MetadataJavaScriptInterface(this)

    /** The interfaces built from the [PurpleWebViewContext], by their JavaScript name. */
    private val javaScriptInterfaces = LinkedHashMap<String, BaseJavaScriptInterface>()

    /**
     * Kept apart from the map so lifecycle events need no cast. It is null before setup and after
     * release, and then `start`/`resume`/`pause`/`stop` only reach WebView.
     */
    private var appInterface: AppJavaScriptInterface? = null

    var displayMode: DisplayMode = DisplayMode.EMBEDDED
        private set

    init {
        // `super` is needed because the overrides below only set delegates; these two calls are
        // what install the internal clients.
        super.setWebChromeClient(purpleWebChromeClient)
        super.setWebViewClient(purpleWebViewClient)
        addJavascriptInterface(metadataJavaScriptInterface, "_metadata")
    }

    /**
     * Sets up this web view with the [PurpleWebViewContext].
     */
    fun setup(purpleWebViewContext: PurpleWebViewContext) {
        setPurpleWebViewContext(purpleWebViewContext)
    }

    @Suppress("SetJavaScriptEnabled")
    fun setPurpleWebViewContext(purpleWebViewContext: PurpleWebViewContext) {
        // Each call replaces the previous context's handlers and interfaces, so the method may be
        // called again with a new context.
        this.purpleWebViewContext = purpleWebViewContext
        actionUrlManager = purpleWebViewContext.actionUrlManager
        metadataJavaScriptInterface.metadataManager = purpleWebViewContext.metadataManager
        // Order matters: interception asks the handlers in list order and uses the first whose
        // `handleUrl` matches, so assets are checked before dynamic resources.
        requestHandlers.clear()
        requestHandlers.add(AndroidAssetsRequestHandler(context.applicationContext as Application))
        requestHandlers.add(DynamicResourcesRequestHandler(purpleWebViewContext.appResourcesManager))
        configureInterfaces(purpleWebViewContext)

        with(settings) {
            // JavaScript must be enabled for the page to use the interfaces registered above.
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            displayZoomControls = false
            allowContentAccess = true
            allowFileAccess = true
            // Compatibility mode lets an https page load some http subresources, as the platform
            // defines that mode.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    private fun configureInterfaces(context: PurpleWebViewContext) {
        // The previous context's interfaces are unregistered and disposed first, so no bridge
        // keeps running against the old services.
        releaseInterfaces()
        val dispatcherProvider = context.dispatcherProvider
        appInterface = AppJavaScriptInterface(this, context.connectivityService, context.actionUrlManager, false)
        javaScriptInterfaces["_app"] = appInterface!!
        // `_catalog` is the only interface taken from the application's component, so the
        // application context must implement HasPurpleApplicationComponent or this cast throws
        // ClassCastException.
        javaScriptInterfaces["_catalog"] = (this.context.applicationContext as HasPurpleApplicationComponent)
            .applicationComponent.catalogJavaScriptInterfaceFactory().create(this)
        javaScriptInterfaces["_consent"] = ConsentJavaScriptInterface(
            this, dispatcherProvider, context.actionUrlManager, context.consentManagementPlatform
        )
        javaScriptInterfaces["_content"] = ContentJavaScriptInterface(
            this, dispatcherProvider, context.graphQLCatalogRepository, context.connectivityService,
            context.downloadableIssueService, context.issueContentManager, context.kioskContext, context.kioskManager,
            context.trackingManager
        )
        javaScriptInterfaces["_entitlement"] = EntitlementJavaScriptInterface(this, dispatcherProvider, context.entitlementManager)
        javaScriptInterfaces["_bookmark"] = BookmarkJavaScriptInterface(
            this, null, dispatcherProvider, context.bookmarkManager, context.kioskContext
        )
        javaScriptInterfaces["_media"] = MediaJavaScriptInterface(
            this, dispatcherProvider, context.appResourcesManager, context.issueContentManager, context.appCoroutineScope
        )
        javaScriptInterfaces["_store"] = StoreJavaScriptInterface(
            this, dispatcherProvider, context.kioskPurchasesManager, context.subscriptionCodesManager, context.connectivityService
        )
        // LinkedHashMap registers the interfaces in the order above. Injected objects only appear
        // to JavaScript after the next page load, so this must run before the page is loaded.
        javaScriptInterfaces.forEach { (name, javaScriptInterface) -> addJavascriptInterface(javaScriptInterface, name) }
    }

    private fun releaseInterfaces() {
        // `_metadata` is not in this map, so it survives context changes; only `destroy` removes
        // it.
        javaScriptInterfaces.forEach { (name, javaScriptInterface) ->
            removeJavascriptInterface(name)
            javaScriptInterface.dispose()
        }
        javaScriptInterfaces.clear()
        appInterface = null
    }

    /**
     * Configures how the page is shown: its [displayMode] and which of the title bar, controls and
     * status bar are shown around it.
     */
    fun configure(
        displayMode: DisplayMode,
        showTitleBar: Boolean,
        showControls: Boolean,
        showStatusBar: Boolean
    ) {
        // Only `displayMode` is kept; the three show flags are just logged.
        logger.debug { "configure: $displayMode titleBar=$showTitleBar controls=$showControls statusBar=$showStatusBar" }
        this.displayMode = displayMode
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Asks the listeners to load the page again.
     */
    fun requestReload() {
        // Every listener is told, in no set order; with none registered nothing happens.
        listeners.forEach { it.onReloadRequested() }
    }

    fun setBackPressHandler(backPressHandler: BackPressHandler) {
        this.backPressHandler = backPressHandler
    }

    /**
     * Removes [backPressHandler] (or any handler, if `null`).
     */
    fun removeBackPressHandler(backPressHandler: BackPressHandler? = null) {
        // Identity check: a screen removing its own handler does not clear one that another screen
        // set later.
        if (backPressHandler == null || this.backPressHandler === backPressHandler) {
            this.backPressHandler = null
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val handler = backPressHandler
        // Back is taken on key release and only while a handler is set; otherwise WebView's
        // default key-up handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && handler != null) {
            handler.onBackRequested()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    fun executeJavascript(script: String) {
        evaluateJavascript(script, null)
    }

    fun start() {
        // `onResume`/`onPause` are WebView's own. `start` and `resume` both call `onResume`, and
        // `stop` and `pause` both call `onPause`; each pair differs only in the event sent to
        // `_app`.
        onResume()
        appInterface?.dispatchLifecycleEvent(LifecycleEventType.STARTED)
    }

    fun resume() {
        onResume()
        appInterface?.dispatchLifecycleEvent(LifecycleEventType.RESUMED)
    }

    fun pause() {
        onPause()
        appInterface?.dispatchLifecycleEvent(LifecycleEventType.PAUSED)
    }

    fun stop() {
        onPause()
        appInterface?.dispatchLifecycleEvent(LifecycleEventType.STOPPED)
    }

    /**
     * Closes this web view: the host that is a [WebViewCloseListener] closes it, else the host
     * activity goes back.
     */
    fun close() {
        var context: Context? = context
        // Unwraps context wrappers until it reaches a close listener or an activity, and whichever
        // comes first wins. For example, a theme wrapper around an activity yields the activity; a
        // chain ending in a plain base context falls to the warning.
        while (context is ContextWrapper && context !is WebViewCloseListener && context !is Activity) {
            context = context.baseContext
        }
        when (context) {
            is WebViewCloseListener -> context.closeWebView()
            is Activity -> context.onBackPressed()
            else -> logger.warn { "No host to close the web view" }
        }
    }

    override fun destroy() {
        // All bridges are unregistered and disposed before `super.destroy`, and listeners and the
        // back handler are dropped so nothing reaches this view afterwards.
        removeJavascriptInterface("_metadata")
        metadataJavaScriptInterface.dispose()
        releaseInterfaces()
        listeners.clear()
        backPressHandler = null
        super.destroy()
    }

    // External clients are delegated to so the internal clients stay installed
    override fun setWebChromeClient(client: WebChromeClient?) {
        purpleWebChromeClient.setDelegate(client)
    }

    override fun setWebViewClient(client: WebViewClient) {
        purpleWebViewClient.delegate = client
    }

    /**
     * Answers the requests its [RequestHandler]s take; everything else goes to the client set from outside.
     */
    private inner class PurpleWebViewClient : WebViewClient() {
        /**
         * Null until `setWebViewClient` is called, and then every callback below falls back to its
         * default.
         */
        var delegate: WebViewClient? = null

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val url = request.url.toString()
            // Only the first matching handler is asked. If it returns null, the delegate is asked
            // next; with no match and no delegate, null lets the web view load the URL itself.
            return requestHandlers.firstOrNull { it.handleUrl(url) }?.handleRequest(request)
                ?: delegate?.shouldInterceptRequest(view, request)
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            delegate?.shouldOverrideUrlLoading(view, url) ?: false

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            delegate?.shouldOverrideUrlLoading(view, request) ?: false

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            delegate?.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            delegate?.onPageFinished(view, url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            delegate?.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            delegate?.onReceivedHttpError(view, request, errorResponse)
        }

        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            delegate?.doUpdateVisitedHistory(view, url, isReload)
        }
    }

    companion object : KLogging()
}
