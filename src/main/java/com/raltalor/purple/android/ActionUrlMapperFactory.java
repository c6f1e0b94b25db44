/*
 * Supplies an ActionUrlMapper by resolving an AppResourcesManager, an ErrorReporter and a
 * DispatcherProvider and passing them, in that order, to the component's provideActionUrlMapper.
 * get resolves the three providers on each call and delegates to the static
 * provideActionUrlMapper, which rejects a null result; nothing is cached between calls.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.actionurls.ActionUrlMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.raltalor.purple.android.dispatchers.DispatcherProvider;
import javax.inject.Provider;
import errorreporting.ErrorReporter;

public final class ActionUrlMapperFactory implements Factory<ActionUrlMapper> {
    private final AppComponent component;

    private final Provider<com.raltalor.purple.android.resources.AppResourcesManager> resourcesProvider;

    /**
     * Yields the ErrorReporter that is handed to the component as the urlConfig argument.
     */
    private final Provider<ErrorReporter> urlConfigProvider;

    /**
     * Yields the DispatcherProvider that is handed to the component as the analytics argument.
     */
    private final Provider<DispatcherProvider> analyticsProvider;

    public ActionUrlMapperFactory(
            AppComponent component,
            Provider<com.raltalor.purple.android.resources.AppResourcesManager> resourcesProvider,
            Provider<ErrorReporter> urlConfigProvider,
            Provider<DispatcherProvider> analyticsProvider) {
        this.component = component;
        this.resourcesProvider = resourcesProvider;
        this.urlConfigProvider = urlConfigProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static ActionUrlMapperFactory create(
                                                AppComponent component,
                                                Provider<com.raltalor.purple.android.resources.AppResourcesManager> resourcesProvider,
                                                Provider<ErrorReporter> urlConfigProvider,
                                                Provider<DispatcherProvider> analyticsProvider) {
        return new ActionUrlMapperFactory(component, resourcesProvider, urlConfigProvider, analyticsProvider);
    }

    public static ActionUrlMapper provideActionUrlMapper(
                                                         AppComponent component,
                                                         com.raltalor.purple.android.resources.AppResourcesManager resources,
                                                         ErrorReporter urlConfig,
                                                         DispatcherProvider analytics) {
        // If the component returns null, checkNotNullFromProvides throws a NullPointerException
        // instead of passing null into the graph.
        return Preconditions.checkNotNullFromProvides(component.provideActionUrlMapper(resources, urlConfig, analytics));
    }

    @Override
    public ActionUrlMapper get() {
        // Each provider is queried once per call, resources first, then the ErrorReporter, then
        // the DispatcherProvider.
        return provideActionUrlMapper(component,
                resourcesProvider.get(),
                urlConfigProvider.get(),
                analyticsProvider.get());
    }
}
