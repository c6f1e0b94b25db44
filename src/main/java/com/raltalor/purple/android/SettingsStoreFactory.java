/*
 * Creates the PersistentDataService from Android Resources and SharedPreferences through the
 * component's provideSettingsStore. get() resolves the resources first and the preferences second,
 * then calls the component; a null result is rejected with NullPointerException. No instance is
 * stored, so every get() repeats the whole path.
 */
package com.raltalor.purple.android;

import android.content.SharedPreferences;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import persistence.PersistentDataService;

public final class SettingsStoreFactory implements Factory<PersistentDataService> {
    private final AppComponent component;

    private final Provider<Resources> resources;

    private final Provider<SharedPreferences> sharedPreferences;

    public SettingsStoreFactory(AppComponent component, Provider<Resources> resources,
            Provider<SharedPreferences> sharedPreferences) {
        this.component = component;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
    }

    public static SettingsStoreFactory create(AppComponent component,
            Provider<Resources> resources, Provider<SharedPreferences> sharedPreferences) {
        return new SettingsStoreFactory(component, resources, sharedPreferences);
    }

    public static PersistentDataService provideSettingsStore(AppComponent component, Resources resources,
            SharedPreferences sharedPreferences) {
        // Parameter order is Resources, then SharedPreferences, matching the component method.
        return Preconditions.checkNotNullFromProvides(component.provideSettingsStore(resources, sharedPreferences));
    }

    @Override
    public PersistentDataService get() {
        return provideSettingsStore(component, resources.get(), sharedPreferences.get());
    }
}
