/*
 * Produces a PluginMarker through the component's providePlugin. Only the Application is resolved
 * before that call. The consent platform, DeviceIdManager, Config, AppLifecycleService,
 * dispatcher, coroutine scope and LocaleProvider are passed on as Provider objects, so the
 * component decides if and when each of them is created. Each get() calls the component again and
 * keeps no result.
 */
package com.raltalor.purple.android;

import android.app.Application;

import com.raltalor.purple.android.config.Config;
import com.raltalor.purple.android.consent.ConsentManagementPlatform;
import com.raltalor.purple.android.plugin.PluginMarker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import deviceid.DeviceIdManager;
import locale.LocaleProvider;
import com.raltalor.purple.android.dispatchers.DispatcherProvider;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;
import com.raltalor.purple.android.lifecycle.AppLifecycleService;

public final class PluginFactory implements Factory<PluginMarker> {
    private final AppComponent component;

    private final Provider<Application> application;

    private final Provider<ConsentManagementPlatform> consentManagementPlatform;

    /**
     * Provider of the DeviceIdManager, forwarded unresolved as the third argument to
     * providePlugin.
     */
    private final Provider<DeviceIdManager> analyticsA;

    private final Provider<Config> configProvider;

    private final Provider<AppLifecycleService> featureProvider;

    private final Provider<DispatcherProvider> eventBusProvider;

    private final Provider<CoroutineScope> coroutineScope;

    /**
     * Provider of the LocaleProvider; it is the last argument in every signature here and must
     * stay last.
     */
    private final Provider<LocaleProvider> analyticsB;

    public PluginFactory(AppComponent component, Provider<Application> application,
            Provider<ConsentManagementPlatform> consentManagementPlatform,
            Provider<DeviceIdManager> analyticsA, Provider<Config> configProvider,
            Provider<AppLifecycleService> featureProvider,
            Provider<DispatcherProvider> eventBusProvider, Provider<CoroutineScope> coroutineScope,
            Provider<LocaleProvider> analyticsB) {
        this.component = component;
        this.application = application;
        this.consentManagementPlatform = consentManagementPlatform;
        this.analyticsA = analyticsA;
        this.configProvider = configProvider;
        this.featureProvider = featureProvider;
        this.eventBusProvider = eventBusProvider;
        this.coroutineScope = coroutineScope;
        this.analyticsB = analyticsB;
    }

    public static PluginFactory create(AppComponent component, Provider<Application> application,
            Provider<ConsentManagementPlatform> consentManagementPlatform,
            Provider<DeviceIdManager> analyticsA, Provider<Config> configProvider,
            Provider<AppLifecycleService> featureProvider,
            Provider<DispatcherProvider> eventBusProvider, Provider<CoroutineScope> coroutineScope,
            Provider<LocaleProvider> analyticsB) {
        return new PluginFactory(component, application, consentManagementPlatform, analyticsA, configProvider, featureProvider, eventBusProvider, coroutineScope, analyticsB);
    }

    /**
     * Takes providers rather than values for everything except the Application, so no other
     * dependency is touched before the component runs. A null result throws NullPointerException.
     */
    public static PluginMarker providePlugin(AppComponent component, Application application,
            Provider<ConsentManagementPlatform> consentManagementPlatform,
            Provider<DeviceIdManager> analyticsA, Provider<Config> configProvider,
            Provider<AppLifecycleService> featureProvider,
            Provider<DispatcherProvider> eventBusProvider, Provider<CoroutineScope> coroutineScope,
            Provider<LocaleProvider> analyticsB) {
        return Preconditions.checkNotNullFromProvides(component.providePlugin(application, consentManagementPlatform, analyticsA, configProvider, featureProvider, eventBusProvider, coroutineScope, analyticsB));
    }

    @Override
    public PluginMarker get() {
        // application.get() runs here, before providePlugin. The other seven fields pass through
        // unresolved, so a failure in creating one of them surfaces only when the component calls
        // get() on it, which may be after this method returns.
        return providePlugin(component, application.get(), consentManagementPlatform, analyticsA, configProvider, featureProvider, eventBusProvider, coroutineScope, analyticsB);
    }
}
