/*
 * Builds PurpleAppMenuManager objects for dependency injection from seven stored providers. The
 * constructor and create() only store them. get() resolves all seven, in argument order, each time
 * it is called and passes the results to newInstance(), which constructs a new manager.
 * newInstance() can also be called directly with already-resolved values.
 */
package com.raltalor.purple.android.menu;

import android.app.Application;

import com.raltalor.purple.android.actionurls.ActionUrlManager;
import com.raltalor.purple.android.entitlement.UserManager;
import com.raltalor.purple.android.resources.AppResourcesManager;

import com.raltalor.purple.android.dispatchers.DispatcherProvider;
import errorreporting.ErrorReporter;

import org.simpleframework.xml.Serializer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PurpleAppMenuManagerFactory implements Factory<PurpleAppMenuManager> {
    private final Provider<Application> applicationProvider;

    private final Provider<AppResourcesManager> resourcesProvider;

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    /**
     * Typed to the UserManager interface, so the menu manager receives whichever implementation
     * the injection graph binds to it.
     */
    private final Provider<UserManager> entitlementManagerProvider;

    private final Provider<Serializer> serializerProvider;

    private final Provider<ErrorReporter> configProvider;

    private final Provider<DispatcherProvider> navigationProvider;

    public PurpleAppMenuManagerFactory(Provider<Application> applicationProvider,
                                       Provider<AppResourcesManager> resourcesProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<UserManager> entitlementManagerProvider, Provider<Serializer> serializerProvider, Provider<ErrorReporter> configProvider, Provider<DispatcherProvider> navigationProvider) {
        this.applicationProvider = applicationProvider;
        this.resourcesProvider = resourcesProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.entitlementManagerProvider = entitlementManagerProvider;
        this.serializerProvider = serializerProvider;
        this.configProvider = configProvider;
        this.navigationProvider = navigationProvider;
    }

    /**
     * Static equivalent of the constructor that performs no checks, so a null provider surfaces
     * only when get() calls it.
     */
    public static PurpleAppMenuManagerFactory create(Provider<Application> applicationProvider, Provider<AppResourcesManager> resourcesProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<UserManager> entitlementManagerProvider, Provider<Serializer> serializerProvider, Provider<ErrorReporter> configProvider, Provider<DispatcherProvider> navigationProvider) {
        return new PurpleAppMenuManagerFactory(applicationProvider, resourcesProvider, actionUrlManagerProvider, entitlementManagerProvider, serializerProvider, configProvider, navigationProvider);
    }

    /**
     * Arguments are forwarded by position to the PurpleAppMenuManager constructor. Keep this order
     * in step with that constructor and with the call in get().
     */
    public static PurpleAppMenuManager newInstance(Application application, AppResourcesManager resources, ActionUrlManager actionUrlManager, UserManager entitlementManager, Serializer serializer, ErrorReporter config, DispatcherProvider navigation) {
        return new PurpleAppMenuManager(application, resources, actionUrlManager, entitlementManager, serializer, config, navigation);
    }

    @Override
    public PurpleAppMenuManager get() {
        // Each call resolves every provider again and builds a new manager, and nothing is cached
        // in this factory.
        return newInstance(applicationProvider.get(), resourcesProvider.get(), actionUrlManagerProvider.get(), entitlementManagerProvider.get(), serializerProvider.get(), configProvider.get(), navigationProvider.get());
    }
}
