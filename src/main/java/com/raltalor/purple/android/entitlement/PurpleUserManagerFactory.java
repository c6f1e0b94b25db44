/*
 * Builds PurpleUserManager objects for dependency injection from one PersistentDataService
 * provider. get() resolves that provider on each call and hands the result to newInstance(), which
 * constructs a new manager every time.
 */
package com.raltalor.purple.android.entitlement;

import persistence.PersistentDataService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PurpleUserManagerFactory implements Factory<PurpleUserManager> {
    private final Provider<PersistentDataService> settingsProvider;

    public PurpleUserManagerFactory(Provider<PersistentDataService> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    public static PurpleUserManagerFactory create(Provider<PersistentDataService> settingsProvider) {
        return new PurpleUserManagerFactory(settingsProvider);
    }

    public static PurpleUserManager newInstance(PersistentDataService service) {
        return new PurpleUserManager(service);
    }

    @Override
    public PurpleUserManager get() {
        return newInstance(settingsProvider.get());
    }
}
