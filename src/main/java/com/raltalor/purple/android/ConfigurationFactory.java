/*
 * Assembles an AppConfiguration from three inputs by forwarding them to the component's
 * provideConfiguration: the Application, a PersistentDataService and a DeviceIdManager. Each get()
 * resolves all three providers and calls the component again; nothing is cached in this class.
 */
package com.raltalor.purple.android;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import deviceid.DeviceIdManager;
import javax.inject.Provider;
import persistence.AppConfiguration;
import persistence.PersistentDataService;

public final class ConfigurationFactory implements Factory<AppConfiguration> {
    private final AppComponent component;

    private final Provider<Application> application;

    private final Provider<PersistentDataService> preferenceStore;

    /**
     * Holds the DeviceIdManager provider despite its name; its value fills the third argument of
     * provideConfiguration.
     */
    private final Provider<DeviceIdManager> analyticsSettings;

    public ConfigurationFactory(AppComponent component, Provider<Application> application,
            Provider<PersistentDataService> preferenceStore,
            Provider<DeviceIdManager> analyticsSettings) {
        this.component = component;
        this.application = application;
        this.preferenceStore = preferenceStore;
        this.analyticsSettings = analyticsSettings;
    }

    public static ConfigurationFactory create(AppComponent component,
            Provider<Application> application, Provider<PersistentDataService> preferenceStore,
            Provider<DeviceIdManager> analyticsSettings) {
        return new ConfigurationFactory(component, application, preferenceStore, analyticsSettings);
    }

    public static AppConfiguration provideConfiguration(AppComponent component, Application application,
            PersistentDataService preferenceStore, DeviceIdManager analyticsSettings) {
        // Arguments reach the component in the same order as the parameters, and a null result
        // throws NullPointerException.
        return Preconditions.checkNotNullFromProvides(component.provideConfiguration(application, preferenceStore, analyticsSettings));
    }

    @Override
    public AppConfiguration get() {
        // Providers are read left to right, so if one throws, the ones after it are never asked.
        return provideConfiguration(component, application.get(), preferenceStore.get(), analyticsSettings.get());
    }
}
