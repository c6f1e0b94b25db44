/*
 * Runs an in-app browser screen around a PurpleWebView, driven by navigation arguments that set
 * the start URL, title and which bars and controls are shown. onCreateView inflates the binding,
 * and onCustomViewCreated sets the web view up once per inflated binding, then loads or restores a
 * page. The fragment lifecycle callbacks pause, resume, start, stop and destroy the web view, and
 * connectivity events switch its cache mode. Back presses walk the web history first and then
 * close the screen through requestClose, which fires a page beforeunload event before handing the
 * back press on. Two nested clients send non-web links to other apps, redirect main-frame failures
 * to an error page, and handle fullscreen video, titles, progress and JavaScript dialogs through
 * child-fragment results.
 */
package com.raltalor.purple.android.ui.web

import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.raltalor.purple.android.ui.TintUtils
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.ActivityTitleHost
import com.raltalor.purple.android.R
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.commons.connectivity.NetworkType
import com.raltalor.purple.android.commons.utils.ActivityUtils
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.menu.MenuViewModel
import com.raltalor.purple.android.resources.AppResourcesManager
import com.raltalor.purple.android.ui.BackPressUtils
import com.raltalor.purple.android.ui.BaseFragment
import com.raltalor.purple.android.ui.EqualWidthToolbar
import com.raltalor.purple.android.ui.ToolbarConfig
import com.raltalor.purple.android.ui.ToolbarConfigProvider
import com.raltalor.purple.android.ui.ActionUrlMatcher
import com.raltalor.purple.android.ui.DeviceUtils
import com.raltalor.purple.android.web.WebFragmentContext
import databinding.WebFragmentBinding
import mu.KLogging
import org.json.JSONObject
import java.io.File
import java.util.UUID
import javax.inject.Inject

class WebFragment : BaseFragment(), Toolbar.OnMenuItemClickListener, BackPressHandler,
    ConnectivityListener, ActionUrlMatcher, ToolbarConfigProvider, PurpleWebView.Listener {
    /**
     * Resolved on first use, from the error-page reload check or MyWebViewClient.showErrorPage.
     * The path of the configured string resource is checked with appResourcesManager, and a URL
     * without a path is checked as an empty string. When that resource is missing, the bundled
     * assets page is used instead.
     */
    private val errorUrl by lazy {
        requireContext().getString(R.string.web_error_default_url).let { errorUrl ->
            if (appResourcesManager.exists(
                    Uri.parse(errorUrl).path ?: ""
                )
            ) {
                errorUrl
            } else {
                "resource://assets/errors/browser.html"
            }
        }
    }
    /**
     * Each navigation-argument value is read lazily on first access and then stays fixed for the
     * fragment's lifetime.
     */
    private val initialUrl by lazy { navArgs.url }
    private val actionUrl by lazy { navArgs.actionUrl }
    private val customTitle by lazy { navArgs.title }
    private val showTitleBar by lazy { navArgs.showTitleBar }
    private val showStatusBar by lazy { navArgs.showStatusBar }
    private val showAppLogo by lazy { navArgs.showAppLogo }
    private val showControls by lazy { navArgs.showControls }
    private val allowOpenExternal by lazy { navArgs.allowOpenExternal }
    private val disableAppMenu by lazy { navArgs.disableAppMenu }
    /**
     * Falls back to a default-constructed context when no argument was passed, so initWebView can
     * read its metadata without a null check.
     */
    private val webFragmentContext by lazy { navArgs.webFragmentContext ?: WebFragmentContext() }
    /**
     * Created enabled. It is registered against viewLifecycleOwner in onCustomViewCreated, enabled
     * in onStart, disabled in requestClose and removed in onCustomViewDestroyed. It does nothing
     * once the binding has been cleared.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            with(binding?.webView) {
                if (this != null) {
                    navigateBack(this)
                }
            }
        }
    }
    /**
     * Cached after first access. It is null when the host is not an AppCompatActivity or has no
     * support action bar, and every caller checks for that.
     */
    private val actionBar by lazy { (activity as AppCompatActivity?)?.supportActionBar }

    private val navArgs by navArgs<WebFragmentArgs>()

    lateinit var kioskContext: KioskContext

    /**
     * Set in onCreateView and cleared in onDestroyView. The !! uses in the menu and connectivity
     * callbacks expect those callbacks to fire only while the view exists.
     */
    private var binding: WebFragmentBinding? = null

    /**
     * Holds the last page title from updateTitle, so onResume can show it in the host again after
     * another screen has changed the title.
     */
    private var pendingTitle: String? = null

    /**
     * Kept so dismissCustomView can close a fullscreen custom view when the view is destroyed. It
     * is set to null afterwards, so the dismissal runs once.
     */
    private var chromeClient: MyWebChromeClient? = null

    /**
     * Injected through inject(). onStart reads this and appMenuManager, and errorUrl reads
     * appResourcesManager, so injection has to be done before those run.
     */
    @Inject
    lateinit var connectivityService: ConnectivityService

    @Inject
    lateinit var appMenuManager: MenuViewModel

    @Inject
    lateinit var appResourcesManager: AppResourcesManager

    @Inject
    lateinit var purpleWebViewContext: PurpleWebViewContext

    /**
     * Acts only when showControls is set; otherwise the container keeps its layout visibility. The
     * menu is cleared before it is inflated, so the repeat call from onConfigurationChanged does
     * not add the items twice. An alpha of 1.0f makes the background colour fully opaque.
     */
    private fun configureBottomToolbar(toolbar: EqualWidthToolbar) {
        if (showControls) {
            with(toolbar) {
                TintUtils.adjustAlpha(
                    ContextCompat.getColor(requireContext(), R.color.colorControlCompactNormalDarken),
                    1.0f
                ).let { color ->
                    setBackgroundColor(color)
                }
                binding!!.containerToolbarInappBrowserBottom.isVisible = true
                menu.clear()
                inflateMenu(R.menu.ui_inapp_browser_bottom)
                setOnMenuItemClickListener(this@WebFragment)
                // findItem returns null when the inflated menu has no such item, and the ?. then
                // skips the change.
                with(menu.findItem(R.id.openExternal)) {
                    this?.isVisible = allowOpenExternal
                }
            }
        }
    }

    /**
     * Runs once per inflated binding, from onCustomViewCreated, before any URL is loaded. That way
     * the cookie policy, the clients, the download handling and the cache mode are all in place
     * for the first request.
     */
    private fun initWebView(webView: PurpleWebView) {
        // setAcceptCookie applies to the whole process through the CookieManager singleton.
        // Third-party cookies are switched on for this web view only.
        with(CookieManager.getInstance()) {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }

        with(webView) {
            setup(purpleWebViewContext)
            addListener(this@WebFragment)
            // disableAppMenu chooses the mode: true gives MODAL and false gives EMBEDDED. The
            // three visibility flags from the navigation arguments are passed along unchanged.
            configure(
                if (disableAppMenu) {
                    DisplayMode.MODAL
                } else {
                    DisplayMode.EMBEDDED
                },
                showTitleBar,
                showControls,
                showStatusBar
            )
            // customTitle goes to the chrome client, and a non-blank value makes it ignore page
            // titles. The instance is also kept in chromeClient for dismissCustomView.
            webChromeClient = MyWebChromeClient(
                webFragment = this@WebFragment,
                title = customTitle
            ).also { chromeClient = it }
            webViewClient = MyWebViewClient(
                webFragment = this@WebFragment
            )
            // Each download is handed to the companion's handleDownload, which is given the
            // fragment and the web view explicitly.
            setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
                handleDownload(
                    fragment = this@WebFragment,
                    webView = webView,
                    url = url,
                    userAgent = userAgent,
                    contentDisposition = contentDisposition,
                    mimeType = mimeType,
                    contentLength = contentLength
                )
            }

            with(settings) {
                // With multiple windows on, WebView reports window.open calls and target=_blank
                // links to the chrome client instead of loading them in this view. Offscreen
                // pre-raster draws content while the view is offscreen, which uses more memory.
                setSupportMultipleWindows(true)
                setOffscreenPreRaster(true)
            }

            with(connectivityService) {
                // Sets the first cache mode from the current connectivity. onConnectivityLost and
                // onConnectivityChanged change it later.
                configureCache(webView, isConnected())
            }

            // Every metadata key is read as a string and put into the web view's
            // metadataJavaScriptInterface before the first page loads.
            with(webFragmentContext.metadata) {
                keySet().forEach { key ->
                    metadataJavaScriptInterface.putMetadata(key, getString(key))
                }
            }
        }
    }

    /**
     * With back history, the web view goes back one page. At the start of its history the screen
     * closes through requestClose.
     */
    private fun navigateBack(webView: PurpleWebView) {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            requestClose()
        }
    }

    /**
     * The null check makes repeated calls harmless, since the client is dropped after the first
     * call.
     */
    private fun dismissCustomView() {
        if (chromeClient != null) {
            chromeClient?.onHideCustomView()
            chromeClient = null
        }
    }

    /**
     * Stores the title before applying it, so onResume can apply it again later.
     */
    private fun updateTitle(title: String) {
        with(title) {
            pendingTitle = this
            applyTitle(this)
        }
    }

    /**
     * An ActivityTitleHost is preferred, and otherwise the support action bar is used. When the
     * fragment has no activity and no action bar, nothing happens.
     */
    private fun applyTitle(title: String) {
        when (val activity = activity) {
            is ActivityTitleHost -> with(activity) {
                showTitle(title)
            }

            else -> with(actionBar) {
                if (this != null) {
                    setTitle(title)
                }
            }
        }
    }

    private fun applyTint(
        drawable: Drawable,
        context: Context,
        @ColorRes colorRes: Int,
        mode: PorterDuff.Mode
    ): Drawable {
        return TintUtils.tintDrawable(context, drawable, colorRes, mode)
    }

    /**
     * Online, LOAD_DEFAULT uses normal HTTP caching. Offline, LOAD_CACHE_ELSE_NETWORK serves
     * cached copies even when they are stale and goes to the network only on a cache miss.
     */
    private fun configureCache(
        webView: WebView,
        isConnected: Boolean
    ) {
        with(webView) {
            with(settings) {
                cacheMode = if (isConnected) {
                    WebSettings.LOAD_DEFAULT
                } else {
                    WebSettings.LOAD_CACHE_ELSE_NETWORK
                }
            }
        }
    }

    /**
     * A value of 40 shows the bar fully opaque at 40. A value of 100 fades it to transparent over
     * 1000 ms. The next value below 100 sets the alpha back to 1, so the next page load shows the
     * bar again.
     */
    private fun updateProgress(progress: Int) {
        with(binding) {
            with(this?.progressBar) {
                if (this != null) {
                    this.progress = progress
                    if (progress == 100) {
                        ViewCompat.animate(this).alpha(0.0f).setDuration(1000L).start()
                    } else {
                        alpha = 1.0f
                    }
                }
            }
        }
    }

    /**
     * The parent fragment is asked first, then the host activity when it is a BackPressHandler.
     * Otherwise the platform back press runs, but only while the fragment is attached.
     */
    private fun handleBack() {
        val parent = parentFragment
        val hostActivity = activity
        when {
            parent is BackPressHandler -> {
                parent.onBackRequested()
            }

            hostActivity is BackPressHandler -> {
                hostActivity.onBackRequested()
            }

            else -> {
                if (isAdded && hostActivity != null) {
                    hostActivity.onBackPressed()
                }
            }
        }
    }

    /**
     * The callback is disabled first so it stops catching back presses. The page then gets a
     * beforeunload event, and handleBack runs only in the evaluation callback, after the page
     * handlers have run. Without a web view, the back press is handed on at once.
     */
    private fun requestClose() {
        BackPressUtils.disable(backCallback)
        with(binding) {
            val webView = this?.webView
            if (webView != null) {
                webView.evaluateJavascript("dispatchEvent(new Event('beforeunload'));") {
                    this@WebFragment.handleBack()
                }
            } else {
                this@WebFragment.handleBack()
            }
        }
    }

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    /**
     * Undoes the adjust-resize keyboard mode that onResume sets, and pauses the web view before
     * the fragment pauses.
     */
    override fun onPause() {
        with(requireActivity().window) {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
        }
        with(binding?.webView) {
            this?.pause()
        }
        super.onPause()
    }

    /**
     * Clears the history and then swaps in initialUrl with location.replace, which adds no history
     * entry. After the reload, back therefore leads to requestClose instead of to earlier pages.
     */
    override fun onReloadRequested() {
        logger.debug { "Reload requested for $actionUrl" }
        with(binding) {
            with(this?.webView) {
                if (this != null) {
                    clearHistory()
                    with(initialUrl) {
                        executeJavascript("window.location.replace('$this');")
                    }
                }
            }
        }
    }

    /**
     * showMainMenu is false only for a tablet in portrait. A phone in portrait gives true, and so
     * does a tablet in landscape. A custom title is passed only when the app logo is not shown.
     */
    override fun getToolbarConfig(): ToolbarConfig {
        return ToolbarConfig(
            isVisible = showTitleBar,
            showLogo = showAppLogo,
            showMainMenu = requireContext().resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT || !DeviceUtils.isTablet(
                context
            ),
            customTitle = if (showAppLogo) null else customTitle,
            showTransparentBackground = false,
            disableAppMenu = disableAppMenu,
            showStatusBar = showStatusBar
        )
    }

    /**
     * Rebuilds the options menu and the bottom toolbar, so the orientation-dependent toolbar setup
     * follows the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        requireActivity().invalidateOptionsMenu()
        with(binding?.toolbarInappBrowserBottom) {
            if (this != null) {
                configureBottomToolbar(this)
            }
        }
    }

    /**
     * Both connectivity handlers expect a binding. The listener is removed in onStop, which runs
     * before onDestroyView clears the binding.
     */
    override fun onConnectivityLost() {
        configureCache(binding!!.webView, false)
    }

    /**
     * Any connectivity change is treated as being online again, which sets normal caching back.
     */
    override fun onConnectivityChanged(networkType: NetworkType) {
        configureCache(binding!!.webView, true)
    }

    /**
     * The action bar is only hidden here and never shown again. Adjust-resize lets the keyboard
     * shrink the layout while the browser is visible, and onPause resets it.
     */
    override fun onResume() {
        super.onResume()
        with(actionBar) {
            if (!showTitleBar) {
                this?.hide()
            }
        }
        with(binding?.webView) {
            this?.resume()
        }
        with(requireActivity().window) {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        with(pendingTitle) {
            if (this != null) {
                applyTitle(this)
            }
        }
    }

    /**
     * Re-enables the back callback that requestClose may have disabled. The connectivity listener
     * added here is removed in onStop. When an action URL is set, it goes to
     * appMenuManager.navigateTo on every start.
     */
    override fun onStart() {
        super.onStart()
        BackPressUtils.enable(backCallback)
        with(binding?.webView) {
            this?.start()
        }
        connectivityService.addListener(this)
        if (actionUrl != null) {
            appMenuManager.navigateTo(actionUrl)
        }
    }

    /**
     * The listener is removed before the web view stops, so no cache changes reach a stopped view.
     * Every audio element in the page is paused by script before the web view stops.
     */
    override fun onStop() {
        connectivityService.removeListener(this)
        with(binding?.webView) {
            this?.executeJavascript("document.querySelectorAll('audio').forEach(function(element) { element.pause(); });")
            this?.stop()
        }
        super.onStop()
    }

    /**
     * Removes the callback from the dispatcher when the fragment view goes away.
     */
    override fun onCustomViewDestroyed() {
        super.onCustomViewDestroyed()
        backCallback.remove()
    }

    /**
     * Writes the web view's back and forward state into the bundle that onCustomViewCreated
     * restores from.
     */
    override fun onCustomSaveInstanceState(outState: Bundle) {
        super.onCustomSaveInstanceState(outState)
        with(binding?.webView) {
            this?.saveState(outState)
        }
    }

    /**
     * Set to true whenever onCreateView inflates a new binding, and cleared by the first
     * onCustomViewCreated. Setup therefore runs once per binding.
     */
    private var needsInit: Boolean = true

    override fun onCustomViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCustomViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the dispatcher drops the callback when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        if (needsInit) {
            needsInit = false
            with(binding!!) {
                with(progressBar) {
                    // mutate() stops the tint from changing drawable state shared with other users
                    // of the same resource. When the bar has no drawable, the current value is
                    // kept.
                    progressDrawable = progressDrawable?.mutate()?.let { drawable ->
                        applyTint(
                            drawable = drawable,
                            context = context,
                            colorRes = R.color.colorAccent,
                            mode = PorterDuff.Mode.SRC_IN
                        )
                    } ?: progressDrawable
                    isVisible = showControls
                }

                with(webView) {
                    initWebView(this)
                    // restoreState returns null when the saved bundle cannot be restored. In that
                    // case, and when nothing was saved, initialUrl is loaded instead.
                    if (savedInstanceState == null
                        || restoreState(savedInstanceState) == null
                    ) {
                        loadUrl(initialUrl)
                    }
                }

                with(toolbarInappBrowserBottom) {
                    configureBottomToolbar(this)
                }
            }
        }
    }

    /**
     * Opts into the options menu, which onConfigurationChanged rebuilds with
     * invalidateOptionsMenu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Compares the raw actionUrl argument strings. Two fragments with no such argument count as
     * the same.
     */
    override fun hasSameActionUrl(other: Fragment): Boolean {
        val ownActionUrl: String? = arguments?.getString("actionUrl")
        val otherActionUrl: String? = other.arguments?.getString("actionUrl")
        return ownActionUrl == otherActionUrl
    }

    /**
     * Handles the bottom-toolbar items and home. Any other id returns false so other handlers can
     * act on it.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return with(item) {
            when (itemId) {
                android.R.id.home -> {
                    requestClose()
                    true
                }

                R.id.openExternal -> {
                    // Opens whatever URL the web view currently holds, which may be null.
                    val url = binding!!.webView.url
                    ActivityUtils.openExternalUrl(activity, url)
                    true
                }

                R.id.forward -> {
                    binding!!.webView.goForward()
                    true
                }

                R.id.back -> {
                    binding!!.webView.goBack()
                    true
                }

                R.id.reload -> {
                    with(binding!!.webView) {
                        val url = url.orEmpty()
                        if (url.startsWith(errorUrl)) {
                            with(
                                Uri.parse(url).getQueryParameter("url")
                                    .orEmpty()
                            ) {
                                // Quoted so the URL stays a plain JavaScript string literal
                                executeJavascript("window.location.replace(${JSONObject.quote(this)});")
                            }
                        } else {
                            reload()
                        }
                    }
                    true
                }

                else -> {
                    false
                }
            }
        }
    }

    override fun onBackRequested() {
        handleBack()
    }

    /**
     * A binding that still has a root is reused. Otherwise a new binding is inflated and needsInit
     * is set, so onCustomViewCreated sets it up.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return when {
            binding?.root == null -> WebFragmentBinding.inflate(inflater, container, false).also {
                needsInit = true
                binding = it
            }.root

            else -> binding?.root
        }
    }

    /**
     * The fullscreen view is dismissed first because that needs the activity. Then the listener is
     * removed and the web view destroyed before the binding is cleared, so no callbacks reach a
     * released view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dismissCustomView()

        with(binding?.webView) {
            this?.removeListener(this@WebFragment)
            this?.destroy()
        }
        binding = null
    }

    /**
     * A main-frame error does not show the error page at once. showErrorPage hides the view and
     * stores a target URL, and onPageFinished then replaces the failed page with it and shows the
     * view again. Errors for sub-resources are only logged.
     */
    class MyWebViewClient(private val webFragment: WebFragment) : WebViewClient() {
        /**
         * Holds at most one redirect. A later error replaces an earlier one before the page
         * finishes loading.
         */
        private var pendingErrorUrl: String? = null

        /**
         * Both platform overloads go through handleOverrideUrl, so older and newer API levels
         * follow the same scheme rules.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return handleOverrideUrl(url.toUri())
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            return handleOverrideUrl(request.url)
        }

        /**
         * The pending URL is cleared before the redirect, so the error page's own onPageFinished
         * does not trigger it again. The view is shown only once the script has been evaluated.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            with(pendingErrorUrl) {
                if (this != null) {
                    pendingErrorUrl = null
                    // Quoted so the URL stays a plain JavaScript string literal
                    view.evaluateJavascript(
                        "window.location.replace(${JSONObject.quote(this)});"
                    ) {
                        view.isVisible = true
                    }
                }
            }
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            logger.debug { "Received error ${error.errorCode} for ${request.url}" }
            if (request.isForMainFrame) {
                with(mapError(errorCode = error.errorCode, failedUri = request.url)) {
                    handleOnReceivedError(view, request.url.toString(), this)
                }
            }
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            logger.debug { "Received HTTP error ${errorResponse.statusCode} for ${request.url}" }
            if (request.isForMainFrame) {
                with(mapHttpError(statusCode = errorResponse.statusCode)) {
                    handleOnReceivedHttpError(view, request.url.toString(), this)
                }
            }
        }

        private fun handleOnReceivedError(view: WebView, url: String, webError: WebError) {
            logger.warn { "Received error for $url" }
            showErrorPage(view, url, webError)
        }

        private fun handleOnReceivedHttpError(
            view: WebView,
            url: String,
            webError: WebError
        ) {
            logger.warn { "Received HTTP error for $url" }
            showErrorPage(view, url, webError)
        }

        private fun showErrorPage(
            view: WebView,
            url: String,
            webError: WebError
        ) {
            view.visibility = View.INVISIBLE
            pendingErrorUrl = webFragment.errorUrl.toUri().buildUpon()
                .appendQueryParameter("errorCode", webError.name)
                .appendQueryParameter("url", url)
                .build().toString()
        }

        /**
         * SSL handshake, timeout, IO, connect and host-lookup failures map to NETWORK.
         * ERROR_UNKNOWN maps to NETWORK only for a content URI of this app's own FileProvider
         * authority while offline. Any other case is UNKNOWN.
         */
        private fun mapError(errorCode: Int, failedUri: Uri): WebError {
            return when (errorCode) {
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_IO, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP -> WebError.NETWORK
                WebViewClient.ERROR_UNKNOWN -> {
                    val context = webFragment.requireContext()
                    val isSameProvider =
                        (failedUri.scheme == ContentResolver.SCHEME_CONTENT) && (failedUri.host == FileProviderUtils.getAuthority(
                            context
                        ))
                    val isConnected = webFragment.connectivityService.isConnected()
                    when {
                        isSameProvider && !isConnected -> WebError.NETWORK
                        else -> WebError.UNKNOWN
                    }
                }

                else -> WebError.UNKNOWN
            }
        }

        /**
         * Every status code maps to UNKNOWN, so a 404 and a 500 lead to the same error page.
         */
        private fun mapHttpError(statusCode: Int): WebError {
            return WebError.UNKNOWN
        }

        /**
         * Returning false lets the web view load http, file, content and resource URIs itself. Any
         * other scheme is sent as an ACTION_VIEW intent and returns true. This stays true even
         * when no app can handle the intent, so the web view never tries to load that URI.
         */
        private fun handleOverrideUrl(uri: Uri): Boolean {
            return when {
                UriSchemes.isHttpUri(uri) || UriSchemes.isFileUri(uri) || UriSchemes.isContentUri(uri) || UriSchemes.isResourceUri(
                    uri
                ) -> {
                    false
                }

                else -> {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        webFragment.startActivity(intent)
                    } catch (exception: ActivityNotFoundException) {
                        logger.error(exception) { "Activity not found for $intent" }
                    }
                    true
                }
            }
        }

        /**
         * The constant's name is written into the error page's errorCode query parameter.
         */
        enum class WebError {
            NETWORK, UNKNOWN
        }

        companion object : KLogging()
    }

    /**
     * Shows fullscreen custom views over the activity content, and passes titles and progress to
     * the fragment. It also answers JavaScript dialogs through child-fragment dialogs whose
     * results come back under a random request key.
     */
    private class MyWebChromeClient(
        private val webFragment: WebFragment,
        private val title: String?
    ) : WebChromeClient() {
        /**
         * The three fields are set together in onShowCustomView and cleared in onHideCustomView. A
         * non-null customView means a custom view is showing.
         */
        private var customViewContainer: FrameLayout? = null
        private var customViewCallback: WebChromeClient.CustomViewCallback? = null
        private var customView: View? = null

        /**
         * Any view already showing is hidden first. The new view is wrapped in a black container
         * that fills its parent, and the container is added last to the content root so it draws
         * on top. The fullscreen flag is set on that root.
         */
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            super.onShowCustomView(view, callback)
            onHideCustomView()
            with(webFragment.requireActivity()) {
                with(findViewById<ViewGroup>(android.R.id.content)) {
                    val params = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    val container = FrameLayout(webFragment.requireActivity())
                    with(container) {
                        layoutParams = params
                        setBackgroundResource(android.R.color.black)
                        addView(view, -1)
                    }
                    customViewContainer = container
                    addView(customViewContainer, -1)
                    @Suppress("DEPRECATION")
                    systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                }
            }
            customView = view
            customViewCallback = callback
        }

        /**
         * Runs only while a view is showing. The container is removed and the system UI restored,
         * the state is cleared, and then the callback tells WebView that fullscreen has ended.
         */
        override fun onHideCustomView() {
            if (customView != null) {
                with(webFragment.requireActivity()) {
                    with(findViewById<ViewGroup>(android.R.id.content)) {
                        removeView(customViewContainer)
                        @Suppress("DEPRECATION")
                        systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                        customViewContainer = null
                        customView = null
                        customViewCallback?.onCustomViewHidden()
                    }
                }
            }
        }

        /**
         * Page titles are ignored when the fragment is detached, when the logo is shown, when a
         * custom title was given, or when the title is about:blank. A title that starts with the
         * current URL is ignored too. A null URL becomes an empty string, which every title starts
         * with, so then no title is used.
         */
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            with(webFragment) {
                if (isAdded.not() || showAppLogo) {
                    return
                }
            }
            if (title == "about:blank") {
                return
            } else {
                with(view.url) {
                    if (title.startsWith(this.orEmpty())) {
                        return
                    }
                }
            }
            if (!this.title.isNullOrBlank()) {
                return
            }
            with(webFragment) {
                updateTitle(title)
            }
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            with(webFragment) {
                updateProgress(newProgress)
            }
        }

        /**
         * Each prompt gets its own UUID key, so its listener and dialog tag cannot clash with
         * another open dialog. The listener reads "confirm" and "value" from the result. Returning
         * true tells WebView that jsPromptResult will be completed later by this code.
         */
        override fun onJsPrompt(
            view: WebView,
            url: String,
            message: String,
            defaultValue: String,
            jsPromptResult: JsPromptResult
        ): Boolean {
            val key = UUID.randomUUID().toString()
            val fragmentManager = webFragment.childFragmentManager
            when {
                fragmentManager.isStateSaved -> jsPromptResult.cancel()
                else -> {
                    fragmentManager.setFragmentResultListener(
                        key,
                        webFragment
                    ) { requestKey, result: Bundle ->
                        if (key == requestKey) {
                            when {
                                result.getBoolean("confirm") -> jsPromptResult.confirm(
                                    result.getString("value")
                                )

                                else -> jsPromptResult.cancel()
                            }
                        }
                    }
                }
            }
            // When state was already saved, the prompt was cancelled above. Returning here avoids
            // showing a dialog on a fragment manager that can no longer commit.
            if (fragmentManager.isStateSaved) return true
            WebViewJavaScriptPromptDialogFragment.newInstance(
                requestId = key,
                message = message,
                defaultValue = defaultValue
            ).show(
                fragmentManager,
                key
            )
            return true
        }

        /**
         * Follows the same pattern as onJsPrompt: "confirm" in the result chooses confirm or
         * cancel, and no value is read.
         */
        override fun onJsConfirm(
            view: WebView,
            url: String,
            message: String,
            jsResult: JsResult
        ): Boolean {
            val key = UUID.randomUUID().toString()
            val fragmentManager = webFragment.childFragmentManager
            when {
                fragmentManager.isStateSaved -> jsResult.cancel()
                else -> {
                    fragmentManager.setFragmentResultListener(
                        key,
                        webFragment
                    ) { requestKey, result: Bundle ->
                        if (key == requestKey) {
                            when {
                                result.getBoolean("confirm") -> jsResult.confirm()
                                else -> jsResult.cancel()
                            }
                        }
                    }
                }
            }
            if (fragmentManager.isStateSaved) return true
            WebViewJavaScriptConfirmDialogFragment.newInstance(
                requestId = key,
                message = message
            ).show(fragmentManager, key)
            return true
        }

        /**
         * Uses the same keyed dialog pattern. Whichever choice comes back, the alert is completed,
         * so the page's script continues.
         */
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            jsResult: JsResult
        ): Boolean {
            val key = UUID.randomUUID().toString()
            val fragmentManager = webFragment.childFragmentManager
            when {
                fragmentManager.isStateSaved -> jsResult.cancel()
                else -> {
                    fragmentManager.setFragmentResultListener(
                        key,
                        webFragment
                    ) { requestKey, result: Bundle ->
                        if (key == requestKey) {
                            when {
                                result.getBoolean("confirm") -> jsResult.confirm()
                                else -> jsResult.cancel()
                            }
                        }
                    }
                }
            }
            if (fragmentManager.isStateSaved) return true
            WebViewJavaScriptAlertDialogFragment.newInstance(
                requestId = key,
                message = message
            ).show(fragmentManager, key)
            return true
        }

        /**
         * Debug, error, LOG and TIP, and warning messages go to the matching logger level and
         * return true. Any other level returns false and leaves the message to the default
         * handling.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            when (consoleMessage.messageLevel()) {
                ConsoleMessage.MessageLevel.DEBUG -> logger.debug { formatConsoleMessage(consoleMessage) }
                ConsoleMessage.MessageLevel.ERROR -> logger.error { formatConsoleMessage(consoleMessage) }
                ConsoleMessage.MessageLevel.LOG, ConsoleMessage.MessageLevel.TIP -> logger.info { formatConsoleMessage(consoleMessage) }
                ConsoleMessage.MessageLevel.WARNING -> logger.warn { formatConsoleMessage(consoleMessage) }
                else -> return false
            }
            return true
        }

        private fun formatConsoleMessage(message: ConsoleMessage) =
            "onConsoleMessage: ${message.message()} [${message.sourceId()}:${message.lineNumber()}]"

        companion object : KLogging()
    }

    companion object : KLogging() {
        /**
         * Runs during class initialization, before any instance exists. File-scheme cookies are
         * therefore on before initWebView first uses CookieManager.getInstance().
         */
        init {
            CookieManager.setAcceptFileSchemeCookies(true)
        }

        /**
         * Resource and file URIs that point at an existing regular file become content URIs of the
         * "<package>.contentprovider" FileProvider, so another app can read them. Any other URI is
         * passed on unchanged. Failures are logged and the download is skipped.
         */
        private fun handleDownload(
            fragment: WebFragment,
            webView: PurpleWebView,
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimeType: String,
            contentLength: Long
        ) {
            try {
                with(fragment) {
                    activity?.let { activity ->
                        var localUri = Uri.parse(url)

                        if (UriSchemes.isResourceUri(localUri) || UriSchemes.isFileUri(localUri)) {
                            with(localUri.path.orEmpty()) {
                                when {
                                    UriSchemes.isResourceUri(localUri) -> appResourcesManager.getFile(this)
                                    UriSchemes.isFileUri(localUri) -> File(this)
                                    else -> null
                                }?.let { file ->
                                    if (file.exists() && file.isFile) {
                                        // getUriForFile throws for a file outside the provider's
                                        // configured paths. The catch below logs that, and no app
                                        // is opened.
                                        localUri = FileProvider.getUriForFile(
                                            activity,
                                            String.format(
                                                "%s.contentprovider",
                                                activity.packageName
                                            ),
                                            file
                                        )
                                    }
                                }
                            }
                        }

                        logger.debug { "Download requested: $localUri" }
                        ActivityUtils.openExternalUrl(
                            activity,
                            localUri.toString(),
                            1
                        )
                    }
                }
            } catch (exception: Exception) {
                with(exception) {
                    logger.error(this) { "Download failed: $url" }
                }
            }
            // Runs after either outcome. A web view with no original URL and no back history is
            // closed.
            if ((webView.originalUrl == null) && webView.canGoBack().not()) {
                with(webView) {
                    close()
                }
            }
        }
    }
}
