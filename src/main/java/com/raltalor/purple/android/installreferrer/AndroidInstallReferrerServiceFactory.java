/*
 * Supplies AndroidInstallReferrerService objects through Dagger's Factory interface: get resolves
 * the Application from its provider and passes it to newInstance, so each call builds a new
 * service.
 */
package com.raltalor.purple.android.installreferrer;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidInstallReferrerServiceFactory implements Factory<AndroidInstallReferrerService> {
    private final Provider<Application> applicationProvider;

    public AndroidInstallReferrerServiceFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    /**
     * Same as the constructor; the provider is only stored here and is not queried until get runs.
     */
    public static AndroidInstallReferrerServiceFactory create(Provider<Application> applicationProvider) {
        return new AndroidInstallReferrerServiceFactory(applicationProvider);
    }

    public static AndroidInstallReferrerService newInstance(Application application) {
        return new AndroidInstallReferrerService(application);
    }

    @Override
    public AndroidInstallReferrerService get() {
        return newInstance(applicationProvider.get());
    }
}
