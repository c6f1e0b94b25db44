/*
 * Supplies a Config built by the component's provideConfig from a ResourceConfig, which get
 * resolves from its provider on each call.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.config.Config;
import com.raltalor.purple.android.config.ResourceConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConfigFactory2 implements Factory<Config> {
    private final AppComponent component;

    private final Provider<ResourceConfig> configProvider;

    public ConfigFactory2(AppComponent component, Provider<ResourceConfig> configProvider) {
        this.component = component;
        this.configProvider = configProvider;
    }

    /**
     * Only wraps its arguments; the ResourceConfig is not resolved until get.
     */
    public static ConfigFactory2 create(AppComponent component,
                                        Provider<ResourceConfig> configProvider) {
        return new ConfigFactory2(component, configProvider);
    }

    public static Config provideConfig(AppComponent component, ResourceConfig config) {
        // Throws a NullPointerException if provideConfig returns null.
        return Preconditions.checkNotNullFromProvides(component.provideConfig(config));
    }

    @Override
    public Config get() {
        // Nothing is cached, so each call asks configProvider and the component again.
        return provideConfig(component, configProvider.get());
    }
}
