/*
 * Supplies a ResourceProvider by passing the Application from its provider to the component's
 * provideAppService and rejecting a null result with a NullPointerException.
 */
package com.raltalor.purple.android;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppServiceFactory implements Factory<ResourceProvider> {
    private final AppComponent component;

    private final Provider<Application> applicationProvider;

    public AppServiceFactory(AppComponent component, Provider<Application> applicationProvider) {
        this.component = component;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Only stores its arguments; no lookup happens until get.
     */
    public static AppServiceFactory create(AppComponent component, Provider<Application> applicationProvider) {
        return new AppServiceFactory(component, applicationProvider);
    }

    public static ResourceProvider provideAppService(AppComponent component, Application application) {
        return Preconditions.checkNotNullFromProvides(component.provideAppService(application));
    }

    @Override
    public ResourceProvider get() {
        // The Application is fetched from its provider on each call, and the component is asked
        // again every time.
        return provideAppService(component, applicationProvider.get());
    }
}
