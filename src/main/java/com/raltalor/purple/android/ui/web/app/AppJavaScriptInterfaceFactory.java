/*
 * Builds AppJavaScriptInterface objects for one WebView by combining caller-supplied values (the
 * WebView and the collapsibleContent flag) with seven services taken from javax.inject Providers.
 * The constructor and the static create method only store the providers, and nothing is resolved
 * until get is called. get pulls one value from each provider and hands everything to the static
 * newJavaScriptInterface, the single place that calls the AppJavaScriptInterface constructor. Code
 * that already holds the services can call newJavaScriptInterface directly and bypass the
 * providers.
 */
package com.raltalor.purple.android.ui.web.app;

import javax.inject.Provider;

import account.AccountService;

import android.webkit.WebView;

import com.raltalor.purple.android.actionurls.ActionUrlManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purchases.PurchaseManager;
import com.raltalor.purple.android.kiosk.purchases.SubscriptionCodeManager;

import com.raltalor.purple.android.dispatchers.DispatcherProvider;

public final class AppJavaScriptInterfaceFactory {

    /**
     * Fields hold Providers rather than services so that resolution waits until each get call.
     * Match fields by type, not name: settingsProvider yields a DispatcherProvider,
     * preferencesProvider an AccountService, purchaseStoreProvider a PurchaseManager, and
     * purchaseManagerProvider a SubscriptionCodeManager.
     */
    private final Provider<DispatcherProvider> settingsProvider;

    private final Provider<AccountService> preferencesProvider;

    private final Provider<ConnectivityService> connectivityProvider;

    private final Provider<EntitlementManager> entitlementManagerProvider;

    private final Provider<PurchaseManager> purchaseStoreProvider;

    private final Provider<SubscriptionCodeManager> purchaseManagerProvider;

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    public AppJavaScriptInterfaceFactory(
            Provider<DispatcherProvider> settingsProvider,
            Provider<AccountService> preferencesProvider,
            Provider<ConnectivityService> connectivityProvider,
            Provider<EntitlementManager> entitlementManagerProvider,
            Provider<PurchaseManager> purchaseStoreProvider,
            Provider<SubscriptionCodeManager> purchaseManagerProvider,
            Provider<ActionUrlManager> actionUrlManagerProvider) {
        // Providers are stored as given, with no null check, so a null provider only shows up as a
        // NullPointerException on the first get.
        this.settingsProvider = settingsProvider;
        this.preferencesProvider = preferencesProvider;
        this.connectivityProvider = connectivityProvider;
        this.entitlementManagerProvider = entitlementManagerProvider;
        this.purchaseStoreProvider = purchaseStoreProvider;
        this.purchaseManagerProvider = purchaseManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
    }

    /**
     * Each call asks every provider again, in the order listed. Whether two interfaces share a
     * service therefore depends on how that provider is scoped.
     */
    public AppJavaScriptInterface get(WebView webView, boolean collapsibleContent) {
        // Argument order must match newJavaScriptInterface exactly: the AccountService goes to
        // kioskPreferences, the PurchaseManager to purchaseStore, and the SubscriptionCodeManager
        // to purchaseManager.
        return newJavaScriptInterface(
                webView,
                settingsProvider.get(),
                preferencesProvider.get(),
                connectivityProvider.get(),
                entitlementManagerProvider.get(),
                purchaseStoreProvider.get(),
                purchaseManagerProvider.get(),
                actionUrlManagerProvider.get(),
                collapsibleContent);
    }

    /**
     * Static counterpart of the constructor for wiring code that needs a factory method; it adds
     * no behaviour of its own.
     */
    public static AppJavaScriptInterfaceFactory create(
            Provider<DispatcherProvider> settingsProvider,
            Provider<AccountService> preferencesProvider,
            Provider<ConnectivityService> connectivityProvider,
            Provider<EntitlementManager> entitlementManagerProvider,
            Provider<PurchaseManager> purchaseStoreProvider,
            Provider<SubscriptionCodeManager> purchaseManagerProvider,
            Provider<ActionUrlManager> actionUrlManagerProvider) {
        return new AppJavaScriptInterfaceFactory(
                settingsProvider,
                preferencesProvider,
                connectivityProvider,
                entitlementManagerProvider,
                purchaseStoreProvider,
                purchaseManagerProvider,
                actionUrlManagerProvider);
    }

    /**
     * get delegates to this method, and it passes each argument unchanged and in the same order to
     * the AppJavaScriptInterface constructor. A change to that constructor's parameters must be
     * mirrored here and in get.
     */
    public static AppJavaScriptInterface newJavaScriptInterface(
            WebView webView,
            DispatcherProvider settings,
            AccountService kioskPreferences,
            ConnectivityService connectivityService,
            EntitlementManager entitlementManager,
            PurchaseManager purchaseStore,
            SubscriptionCodeManager purchaseManager,
            ActionUrlManager actionUrlManager,
            boolean collapsibleContent) {
        return new AppJavaScriptInterface(
                webView,
                settings,
                kioskPreferences,
                connectivityService,
                entitlementManager,
                purchaseStore,
                purchaseManager,
                actionUrlManager,
                collapsibleContent);
    }
}
