/*
 * Builds PurpleEntitlementManager objects for the dependency injection graph from nine stored
 * providers. The constructor and create() only store the providers, and nothing is resolved until
 * get() runs. get() resolves eight of them and forwards the results, together with the unresolved
 * kiosk provider, to newInstance(), which calls the manager's constructor in the same argument
 * order. Every get() call constructs a new manager, though whether its dependencies are shared
 * depends on how each provider is bound.
 */
package com.raltalor.purple.android.entitlement;

import com.raltalor.purple.android.actionurls.ActionUrlManager;
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository;
import com.raltalor.purple.android.config.EntitlementConfig;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.tracking.TrackingManager;

import kioskconfig.KioskConfigurationManager;
import persistence.PersistentDataService;
import metadata.MetadataManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PurpleEntitlementManagerFactory implements Factory<PurpleEntitlementManager> {
    private final Provider<KioskConfigurationManager> sessionProvider;

    private final Provider<PersistentDataService> settingsProvider;

    private final Provider<TrackingManager> trackingProvider;

    private final Provider<UserManager> userManagerProvider;

    private final Provider<MetadataManager> storeProvider;

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    /**
     * Unlike the other providers, this one is never resolved here. It is passed on as is, so a
     * KioskManager is obtained only if and when the manager itself calls it.
     */
    private final Provider<KioskManager> kioskProvider;

    private final Provider<GraphQLCatalogRepository> catalogRepositoryProvider;

    private final Provider<EntitlementConfig> configProvider;

    public PurpleEntitlementManagerFactory(Provider<KioskConfigurationManager> sessionProvider,
                                           Provider<PersistentDataService> settingsProvider, Provider<TrackingManager> trackingProvider, Provider<UserManager> userManagerProvider, Provider<MetadataManager> storeProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<KioskManager> kioskProvider, Provider<GraphQLCatalogRepository> catalogRepositoryProvider, Provider<EntitlementConfig> configProvider) {
        this.sessionProvider = sessionProvider;
        this.settingsProvider = settingsProvider;
        this.trackingProvider = trackingProvider;
        this.userManagerProvider = userManagerProvider;
        this.storeProvider = storeProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.kioskProvider = kioskProvider;
        this.catalogRepositoryProvider = catalogRepositoryProvider;
        this.configProvider = configProvider;
    }

    public static PurpleEntitlementManagerFactory create(Provider<KioskConfigurationManager> sessionProvider, Provider<PersistentDataService> settingsProvider, Provider<TrackingManager> trackingProvider, Provider<UserManager> userManagerProvider, Provider<MetadataManager> storeProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<KioskManager> kioskProvider, Provider<GraphQLCatalogRepository> catalogRepositoryProvider, Provider<EntitlementConfig> configProvider) {
        return new PurpleEntitlementManagerFactory(sessionProvider, settingsProvider, trackingProvider, userManagerProvider, storeProvider, actionUrlManagerProvider, kioskProvider, catalogRepositoryProvider, configProvider);
    }

    /**
     * Lets code build the manager directly from already-resolved dependencies without a factory
     * instance. The kiosk is the exception and stays a Provider.
     */
    public static PurpleEntitlementManager newInstance(KioskConfigurationManager session, PersistentDataService settings, TrackingManager trackingManager, UserManager userManager, MetadataManager metadataManager, ActionUrlManager actionUrlManager, Provider<KioskManager> kioskProvider, GraphQLCatalogRepository catalogRepository, EntitlementConfig config) {
        return new PurpleEntitlementManager(session, settings, trackingManager, userManager, metadataManager, actionUrlManager, kioskProvider, catalogRepository, config);
    }

    @Override
    public PurpleEntitlementManager get() {
        // Java evaluates these arguments left to right, so a provider that throws here stops
        // construction before any later provider is asked.
        return newInstance(sessionProvider.get(), settingsProvider.get(), trackingProvider.get(), userManagerProvider.get(), storeProvider.get(), actionUrlManagerProvider.get(), kioskProvider, catalogRepositoryProvider.get(), configProvider.get());
    }
}
