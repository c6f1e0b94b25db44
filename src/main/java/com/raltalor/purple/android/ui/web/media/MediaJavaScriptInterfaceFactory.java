/*
 * Builds MediaJavaScriptInterface objects for one WebView from a DispatcherProvider, an
 * AppResourcesManager, an IssueContentManager and a CoroutineScope, each taken from a javax.inject
 * Provider. The constructor and create only store the four providers. get resolves them at call
 * time and delegates to the static newJavaScriptInterface, which alone calls the
 * MediaJavaScriptInterface constructor.
 */
package com.raltalor.purple.android.ui.web.media;

import javax.inject.Provider;

import android.webkit.WebView;

import com.raltalor.purple.android.kiosk.IssueContentManager;
import com.raltalor.purple.android.resources.AppResourcesManager;

import com.raltalor.purple.android.dispatchers.DispatcherProvider;

import kotlinx.coroutines.CoroutineScope;

public final class MediaJavaScriptInterfaceFactory {

    private final Provider<DispatcherProvider> settingsProvider;

    private final Provider<AppResourcesManager> resourcesProvider;

    private final Provider<IssueContentManager> issueContentManagerProvider;

    /**
     * The CoroutineScope is resolved on every get, like the other services. Whether interfaces
     * share one scope, and so its lifetime, depends on how this provider is bound.
     */
    private final Provider<CoroutineScope> scopeProvider;

    public MediaJavaScriptInterfaceFactory(
            final Provider<DispatcherProvider> settingsProvider,
            final Provider<AppResourcesManager> resourcesProvider,
            final Provider<IssueContentManager> issueContentManagerProvider,
            final Provider<CoroutineScope> scopeProvider) {
        this.settingsProvider = settingsProvider;
        this.resourcesProvider = resourcesProvider;
        this.issueContentManagerProvider = issueContentManagerProvider;
        this.scopeProvider = scopeProvider;
    }

    /**
     * Only the WebView comes from the caller; the four services are fetched in declaration order
     * on each call and passed on unchanged.
     */
    public MediaJavaScriptInterface get(final WebView webView) {
        return newJavaScriptInterface(
                webView,
                settingsProvider.get(),
                resourcesProvider.get(),
                issueContentManagerProvider.get(),
                scopeProvider.get()
        );
    }

    public static MediaJavaScriptInterfaceFactory create(
            final Provider<DispatcherProvider> settingsProvider,
            final Provider<AppResourcesManager> resourcesProvider,
            final Provider<IssueContentManager> issueContentManagerProvider,
            final Provider<CoroutineScope> scopeProvider) {
        return new MediaJavaScriptInterfaceFactory(
                settingsProvider,
                resourcesProvider,
                issueContentManagerProvider,
                scopeProvider
        );
    }

    /**
     * get uses this method, as can callers that already hold resolved values. Argument order must
     * mirror the MediaJavaScriptInterface constructor.
     */
    public static MediaJavaScriptInterface newJavaScriptInterface(
            final WebView webView,
            final DispatcherProvider settings,
            final AppResourcesManager appResourcesManager,
            final IssueContentManager issueContentManager,
            final CoroutineScope scope) {
        return new MediaJavaScriptInterface(
                webView,
                settings,
                appResourcesManager,
                issueContentManager,
                scope
        );
    }
}
