/*
 * Turns a ConfigSource into a SettingsStore by passing it to the component's provideConfig. get()
 * resolves the source from its provider each time and keeps nothing.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.config.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import source.ConfigSource;

public final class ConfigFactory implements Factory<SettingsStore> {
    private final AppComponent component;

    private final Provider<ConfigSource> configSource;

    public ConfigFactory(AppComponent component, Provider<ConfigSource> configSource) {
        this.component = component;
        this.configSource = configSource;
    }

    public static ConfigFactory create(AppComponent component,
            Provider<ConfigSource> configSource) {
        return new ConfigFactory(component, configSource);
    }

    public static SettingsStore provideConfig(AppComponent component, ConfigSource configSource) {
        // Null from provideConfig becomes a NullPointerException here, so any SettingsStore that
        // is returned is non-null.
        return Preconditions.checkNotNullFromProvides(component.provideConfig(configSource));
    }

    @Override
    public SettingsStore get() {
        return provideConfig(component, configSource.get());
    }
}
