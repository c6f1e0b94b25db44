/*
 * A WebView that acts as the app's web container. initialize installs its own page and chrome
 * clients, registers named JavaScript bridge objects built from a KioskContext, and enables the
 * web settings those pages use. The app config decides whether the catalog or the storefront
 * bridge is exposed, and the content bridge implementation follows the same choice. The lifecycle,
 * display-mode and action-URL methods use bridges created in initialize, so it must run first.
 * destroy detaches and releases every created bridge before the WebView itself is destroyed, while
 * resetComponents resets all bridges except the entitlement one without detaching them. As a
 * WebViewListener it forwards notifications to the listeners registered with addListener.
 */
package com.raltalor.purple.android.app.purple.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.audio.MediaJavaScriptInterface;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.purple.AppResourceIds;
import com.raltalor.purple.android.app.purple.web.app.AppJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.app.LifecycleEventType;
import com.raltalor.purple.android.app.purple.web.appbrowser.NavigationInterface;
import com.raltalor.purple.android.app.purple.web.bookmark.BookmarkJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.catalog.CatalogJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.consent.ConsentJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.content.ContentJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.content.ContentWithCatalogInterface;
import com.raltalor.purple.android.app.purple.web.content.ContentWithStorefrontInterface;
import com.raltalor.purple.android.app.purple.web.entitlement.EntitlementJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.metadata.MetadataJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.print.PrintJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.share.ShareJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.state.StateJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.store.StoreJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.storefront.StorefrontJavaScriptInterface;
import com.raltalor.purple.android.app.purple.web.tracking.TrackingJavaScriptInterface;
import com.raltalor.purple.android.catalog.graphql.CatalogGraphQLClient;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.core.ContextServices;
import com.raltalor.purple.android.core.KioskContext;
import com.raltalor.purple.android.core.KioskContextHolder;
import com.raltalor.purple.android.core.data.DeviceInfoRepository;
import com.raltalor.purple.android.core.data.ResourceRepository;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextHolder;
import com.raltalor.purple.android.storefront.StorefrontRepository;
import com.raltalor.purple.android.utils.web.ScriptInjector;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurpleWebView extends WebView implements WebViewListener {

    private static final Logger logger = LoggerFactory.getLogger(PurpleWebView.class);
    /**
     * Thread-safe set of listeners. Because it is a set, adding the same listener twice keeps one
     * entry.
     */
    private final Set<WebViewListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Created during field initialization, which runs after the WebView superconstructor, so
     * getContext() already returns the constructor's context. It must be declared before
     * webViewClient, which receives it.
     */
    private final ScriptLoader scriptLoader = new ScriptLoader(getContext());
    /**
     * Internal clients that stay installed for the view's life. Clients passed to the public
     * setters become their delegates.
     */
    private final PurpleWebViewClient webViewClient = new PurpleWebViewClient(this, scriptLoader);
    private final PurpleWebChromeClient webChromeClient = new PurpleWebChromeClient(this);
    /**
     * Set by initialize from the KioskContext before configureInterfaces runs. It can be replaced
     * through setActionUrlManager.
     */
    private ActionUrlManager actionUrlManager;
    private StateJavaScriptInterface stateInterface;
    private TrackingJavaScriptInterface trackingInterface;
    private PurpleJavaScriptInterface purpleInterface;
    private AppJavaScriptInterface appInterface;
    private ContentJavaScriptInterface contentInterface;
    private CatalogJavaScriptInterface catalogInterface;
    private EntitlementJavaScriptInterface entitlementInterface;
    private StorefrontJavaScriptInterface storefrontInterface;
    private StoreJavaScriptInterface storeInterface;
    private BookmarkJavaScriptInterface bookmarkInterface;
    private NavigationInterface appBrowserInterface;
    private PrintJavaScriptInterface printInterface;
    private ConsentJavaScriptInterface consentInterface;
    private ShareJavaScriptInterface shareInterface;
    private MediaJavaScriptInterface mediaInterface;
    private MetadataJavaScriptInterface metadataInterface;

    public PurpleWebView(Context context) {
        super(context);
    }

    public PurpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PurpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the bridges and registers each one under its JavaScript name. It must run after
     * actionUrlManager is set, because the _app bridge is built with that field, while _consent
     * takes the manager straight from the context.
     */
    private void configureInterfaces(KioskContext context) {

        final ConnectivityService connectivityService = context.getConnectivityService();
        final ResourceRepository resources = context.getResourceRepository();
        final DeviceInfoRepository deviceInfo = context.getDeviceInfoRepository();
        final AppConfig appConfig = context.getAppConfig();
        final KioskContextHolder kioskHolder = context.getKioskContextHolder();
        final ContextServices contextServices = context.getContextServices();
        final EntitlementManager entitlementManager = context.getEntitlementManager();

        appBrowserInterface = new NavigationInterface(this);
        // The second argument is the global name under which page scripts reach the bridge object.
        addJavascriptInterface(appBrowserInterface, "_appBrowser");

        appInterface = new AppJavaScriptInterface(this, connectivityService, actionUrlManager, false);
        addJavascriptInterface(appInterface, "_app");

        bookmarkInterface = new BookmarkJavaScriptInterface(this, context.getBookmarkManager(), null);
        addJavascriptInterface(bookmarkInterface, "_bookmark");

        consentInterface = new ConsentJavaScriptInterface(this, context.getActionUrlManager(), context.getConsentManager());
        addJavascriptInterface(consentInterface, "_consent");

        // Catalog based apps expose the catalog interface, all others the storefront interface
        if (appConfig.isCatalogEnabled()) {
            // The catalog branch needs a PurpleKioskContext, so any other KioskContext fails here
            // with a ClassCastException. The provider's result must also be a
            // CatalogGraphQLClient.
            final CatalogGraphQLClient catalogProvider = (CatalogGraphQLClient) ((PurpleKioskContext) context).getCatalogClientProvider().get();
            catalogInterface = new CatalogJavaScriptInterface(this, context, catalogProvider, kioskHolder, contextServices, resources, deviceInfo, entitlementManager, context.getDownloadManager(), connectivityService, io.reactivex.e0.b.a.b());
            addJavascriptInterface(catalogInterface, "_catalog");

            // Both branches register their content bridge under the same _content name. Pages
            // therefore see one content API, backed either by the catalog or by the storefront
            // repository.
            contentInterface = new ContentWithCatalogInterface(this, context, context.getConnectivityService(), context.getStorageManager(), io.reactivex.e0.b.a.b());
            addJavascriptInterface(contentInterface, "_content");
        } else {
            // In the storefront branch the holder must be a PurpleKioskContextHolder and the
            // provider must yield a StorefrontRepository. That one repository instance is shared
            // by the storefront and content bridges.
            final StorefrontRepository storefrontRepository = (StorefrontRepository) context.getStorefrontProvider().get();
            storefrontInterface = new StorefrontJavaScriptInterface(this, context, (PurpleKioskContextHolder) kioskHolder, resources, contextServices,
                    connectivityService, entitlementManager, storefrontRepository, context.getPurchaseManager());
            addJavascriptInterface(storefrontInterface, "_storefront");

            contentInterface = new ContentWithStorefrontInterface(this, context, storefrontRepository, resources);
            addJavascriptInterface(contentInterface, "_content");
        }

        // The bridges from here on are created and registered in both branches.
        entitlementInterface = new EntitlementJavaScriptInterface(this, entitlementManager);
        addJavascriptInterface(entitlementInterface, "_entitlement");

        mediaInterface = new MediaJavaScriptInterface(this);
        addJavascriptInterface(mediaInterface, "_media");

        metadataInterface = new MetadataJavaScriptInterface(this, context.getMetadataProvider());
        addJavascriptInterface(metadataInterface, "_metadata");

        purpleInterface = new PurpleJavaScriptInterface(this);
        addJavascriptInterface(purpleInterface, "_purple");

        printInterface = new PrintJavaScriptInterface(this);
        addJavascriptInterface(printInterface, "_print");

        shareInterface = new ShareJavaScriptInterface(this);
        addJavascriptInterface(shareInterface, "_share");

        stateInterface = new StateJavaScriptInterface(this);
        addJavascriptInterface(stateInterface, "_state");

        storeInterface = new StoreJavaScriptInterface(this, resources, deviceInfo, connectivityService);
        addJavascriptInterface(storeInterface, "_store");

        trackingInterface = new TrackingJavaScriptInterface(this, context.getTrackingManager());
        addJavascriptInterface(trackingInterface, "_tracking");

        // Hands the context's URL handler to the internal page client.
        webViewClient.setUrlHandler(context.getUrlHandler());
    }

    @Override
    public void notifyListeners() {
        final HashSet<WebViewListener> listeners = new HashSet<>(this.listeners);
        for (WebViewListener listener : listeners) {
            listener.notifyListeners();
        }
    }

    public void addListener(WebViewListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs the given script in the current page through ScriptInjector. onPageFinished feeds it
     * the loaded purple script.
     */
    public void injectScript(final String script) {
        ScriptInjector.inject(this, script);
    }

    /**
     * Must run before pages use the bridges and before the lifecycle, display-mode and action-URL
     * methods, which dereference bridges created here.
     */
    public void initialize(KioskContext context) {
        // Calls the superclass setters directly, because this class's own setWebViewClient and
        // setWebChromeClient only store delegates. Without super, the internal clients would never
        // be installed.
        super.setWebViewClient(webViewClient);
        super.setWebChromeClient(webChromeClient);
        actionUrlManager = context.getActionUrlManager();

        configureInterfaces(context);

        final WebSettings settings = getSettings();
        // Without JavaScript enabled, pages could not call the bridges registered above.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        // Wide viewport with overview mode lays pages out at their declared width and zooms out to
        // fit. Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Content URIs and file URLs are readable, and pages loaded from file URLs may reach other
        // file URLs and other origins.
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void destroy() {
        // Removes every name that either branch may have registered, so both _catalog and
        // _storefront are removed even though only one of them was added.
        removeJavascriptInterface("_appBrowser");
        removeJavascriptInterface("_app");
        removeJavascriptInterface("_bookmark");
        removeJavascriptInterface("_catalog");
        removeJavascriptInterface("_consent");
        removeJavascriptInterface("_content");
        removeJavascriptInterface("_entitlement");
        removeJavascriptInterface("_media");
        removeJavascriptInterface("_metadata");
        removeJavascriptInterface("_print");
        removeJavascriptInterface("_purple");
        removeJavascriptInterface("_share");
        removeJavascriptInterface("_state");
        removeJavascriptInterface("_storefront");
        removeJavascriptInterface("_store");
        removeJavascriptInterface("_tracking");

        // The null checks cover bridges that were never created. One of catalog or storefront is
        // always null, and all of them are null if destroy runs before initialize.
        if (appBrowserInterface != null) {
            appBrowserInterface.release();
        }
        if (appInterface != null) {
            appInterface.release();
        }
        if (bookmarkInterface != null) {
            bookmarkInterface.release();
        }
        if (catalogInterface != null) {
            catalogInterface.release();
        }
        if (consentInterface != null) {
            consentInterface.release();
        }
        if (contentInterface != null) {
            contentInterface.release();
        }
        if (entitlementInterface != null) {
            entitlementInterface.release();
        }
        if (mediaInterface != null) {
            mediaInterface.release();
        }
        if (metadataInterface != null) {
            metadataInterface.release();
        }
        if (printInterface != null) {
            printInterface.release();
        }
        if (purpleInterface != null) {
            purpleInterface.release();
        }
        if (shareInterface != null) {
            shareInterface.release();
        }
        if (stateInterface != null) {
            stateInterface.release();
        }
        if (storeInterface != null) {
            storeInterface.release();
        }
        if (storefrontInterface != null) {
            storefrontInterface.release();
        }
        if (trackingInterface != null) {
            trackingInterface.release();
        }

        // The superclass is destroyed last, after the bridges are detached and released.
        super.destroy();
    }

    protected void onPageFinished(WebView view, String url) {
        // Loads the purple script on the scheduler from io.reactivex.n0.a.c() and injects it on
        // the scheduler from io.reactivex.e0.b.a.b(). Each finished page gets its own load and
        // injection, and a failed load is only logged as a warning.
        scriptLoader
                .load(AppResourceIds.PURPLE_JAVASCRIPT)
                .subscribeOn(io.reactivex.n0.a.c())
                .observeOn(io.reactivex.e0.b.a.b())
                .subscribe(this::injectScript, e -> logger.warn("Cannot inject purple javascript", e));
    }

    /**
     * Resets bridges in place while keeping them registered. The null checks allow calls before
     * initialize and skip whichever of catalog or storefront was not created.
     */
    public void resetComponents() {
        if (appBrowserInterface != null) {
            appBrowserInterface.reset();
        }
        if (appInterface != null) {
            appInterface.reset();
        }
        if (bookmarkInterface != null) {
            bookmarkInterface.reset();
        }
        if (catalogInterface != null) {
            catalogInterface.reset();
        }
        if (consentInterface != null) {
            consentInterface.reset();
        }
        if (contentInterface != null) {
            contentInterface.reset();
        }
        if (mediaInterface != null) {
            mediaInterface.reset();
        }
        if (metadataInterface != null) {
            metadataInterface.reset();
        }
        if (printInterface != null) {
            printInterface.reset();
        }
        if (purpleInterface != null) {
            purpleInterface.reset();
        }
        if (shareInterface != null) {
            shareInterface.reset();
        }
        if (stateInterface != null) {
            stateInterface.reset();
        }
        if (storeInterface != null) {
            storeInterface.reset();
        }
        if (storefrontInterface != null) {
            storefrontInterface.reset();
        }
        if (trackingInterface != null) {
            trackingInterface.reset();
        }
    }

    /**
     * Returns the manager from initialize or from the last setActionUrlManager call, and null
     * before either.
     */
    public ActionUrlManager getActionUrlManager() {
        return actionUrlManager;
    }

    /**
     * Null before initialize, since the metadata bridge is created in configureInterfaces.
     */
    public MetadataJavaScriptInterface getMetadataJavaScriptInterface() {
        return metadataInterface;
    }

    /**
     * Lifecycle events go only through the _app bridge. This method and the three below throw
     * NullPointerException if initialize has not created that bridge.
     */
    public void dispatchPaused() {
        appInterface.dispatchLifecycleEvent(LifecycleEventType.PAUSED);
    }

    public void dispatchResumed() {
        appInterface.dispatchLifecycleEvent(LifecycleEventType.RESUMED);
    }

    public void resumeAndStart() {
        // The WebView is resumed before STARTED is dispatched to the page.
        onResume();
        appInterface.dispatchLifecycleEvent(LifecycleEventType.STARTED);
    }

    public void pauseAndStop() {
        // The reverse order of resumeAndStart: the WebView is paused first, then STOPPED is
        // dispatched.
        onPause();
        appInterface.dispatchLifecycleEvent(LifecycleEventType.STOPPED);
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public void removeListener(WebViewListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the four display options on the navigation bridge, so initialize must have run. For
     * example, passing DisplayMode.parse("modal") stores MODAL.
     */
    public void applyDisplayMode(DisplayMode displayMode, boolean hideNavigationBar, boolean hideStatusBar, boolean disableRotation) {
        appBrowserInterface.setDisplayMode(displayMode);
        appBrowserInterface.setHideNavigationBar(hideNavigationBar);
        appBrowserInterface.setHideStatusBar(hideStatusBar);
        appBrowserInterface.setDisableRotation(disableRotation);
    }

    public void setActionUrlManager(ActionUrlManager actionUrlManager) {
        // Updates both the field and the _app bridge so later page calls use the new manager. The
        // _consent bridge keeps the manager it got from the context.
        this.actionUrlManager = actionUrlManager;
        appInterface.setActionUrlManager(actionUrlManager);
    }

    // External clients are delegated to so the internal clients stay installed
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient.setDelegate(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        webViewClient.setDelegate(client);
    }
}
