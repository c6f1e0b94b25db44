/*
 * Builds an AppStatusManager from six inputs: the Application, a ResourceConfig, a
 * ConnectivityService, a PersistentDataService, a GraphQLCatalogRepository and a LocaleProvider.
 * get resolves all six providers in constructor order and passes them to the static
 * provideAppStatusManager, which forwards them to the component and rejects a null result. The
 * constructor, create and provideAppStatusManager share one parameter order, so adding or moving a
 * dependency means changing all of them and the component call together.
 */
package com.raltalor.purple.android;

import android.app.Application;

import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.config.ResourceConfig;
import com.raltalor.purple.android.status.AppStatusManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import locale.LocaleProvider;
import javax.inject.Provider;
import persistence.PersistentDataService;

public final class AppStatusManagerFactory implements Factory<AppStatusManager> {
    private final AppComponent component;

    /**
     * Yields the Application, the first argument passed to the component.
     */
    private final Provider<Application> applicationProvider;

    private final Provider<ResourceConfig> configProvider;

    private final Provider<ConnectivityService> connectivityProvider;

    /**
     * Yields the PersistentDataService given to the component as its preferences argument.
     */
    private final Provider<PersistentDataService> preferencesProvider;

    /**
     * Yields the GraphQLCatalogRepository passed as the catalog argument.
     */
    private final Provider<GraphQLCatalogRepository> catalogProvider;

    /**
     * Yields the LocaleProvider given to the component as its logger argument, the last one
     * passed.
     */
    private final Provider<LocaleProvider> loggerProvider;

    public AppStatusManagerFactory(
            AppComponent component,
            Provider<Application> applicationProvider,
            Provider<ResourceConfig> configProvider,
            Provider<ConnectivityService> connectivityProvider,
            Provider<PersistentDataService> preferencesProvider,
            Provider<GraphQLCatalogRepository> catalogProvider,
            Provider<LocaleProvider> loggerProvider) {
        this.component = component;
        this.applicationProvider = applicationProvider;
        this.configProvider = configProvider;
        this.connectivityProvider = connectivityProvider;
        this.preferencesProvider = preferencesProvider;
        this.catalogProvider = catalogProvider;
        this.loggerProvider = loggerProvider;
    }

    /**
     * Only wraps the given providers; none of them is queried until get runs.
     */
    public static AppStatusManagerFactory create(
                                                 AppComponent component,
                                                 Provider<Application> applicationProvider,
                                                 Provider<ResourceConfig> configProvider,
                                                 Provider<ConnectivityService> connectivityProvider,
                                                 Provider<PersistentDataService> preferencesProvider,
                                                 Provider<GraphQLCatalogRepository> catalogProvider,
                                                 Provider<LocaleProvider> loggerProvider) {
        return new AppStatusManagerFactory(component,
                applicationProvider,
                configProvider,
                connectivityProvider,
                preferencesProvider,
                catalogProvider,
                loggerProvider);
    }

    public static AppStatusManager provideAppStatusManager(
                                                           AppComponent component,
                                                           Application application,
                                                           ResourceConfig config,
                                                           ConnectivityService connectivity,
                                                           PersistentDataService preferences,
                                                           GraphQLCatalogRepository catalog,
                                                           LocaleProvider logger) {
        // The arguments go to the component in the same order they arrive here; a null
        // AppStatusManager makes checkNotNullFromProvides throw a NullPointerException.
        return Preconditions.checkNotNullFromProvides(component.provideAppStatusManager(application,
                config,
                connectivity,
                preferences,
                catalog,
                logger));
    }

    @Override
    public AppStatusManager get() {
        // Each call resolves all six providers left to right before the component is asked, so an
        // exception from any provider ends the call before provideAppStatusManager runs.
        return provideAppStatusManager(component,
                applicationProvider.get(),
                configProvider.get(),
                connectivityProvider.get(),
                preferencesProvider.get(),
                catalogProvider.get(),
                loggerProvider.get());
    }
}
