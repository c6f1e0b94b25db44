/*
 * Exposes a DefaultAppLifecycleService as an AppLifecycleService: get takes the concrete service
 * from its provider and lets the component's provideAppLifecycleService decide what to return for
 * the interface type.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.lifecycle.DefaultAppLifecycleService;

import com.raltalor.purple.android.lifecycle.AppLifecycleService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppLifecycleServiceFactory implements Factory<AppLifecycleService> {
    private final AppComponent component;

    private final Provider<DefaultAppLifecycleService> serviceProvider;

    public AppLifecycleServiceFactory(
            AppComponent component, Provider<DefaultAppLifecycleService> serviceProvider) {
        this.component = component;
        this.serviceProvider = serviceProvider;
    }

    public static AppLifecycleServiceFactory create(
                                                    AppComponent component,
                                                    Provider<DefaultAppLifecycleService> serviceProvider) {
        return new AppLifecycleServiceFactory(component, serviceProvider);
    }

    public static AppLifecycleService provideAppLifecycleService(
                                                                 AppComponent component, DefaultAppLifecycleService service) {
        // The null check turns a null return from the component into a NullPointerException at
        // this point.
        return Preconditions.checkNotNullFromProvides(component.provideAppLifecycleService(service));
    }

    @Override
    public AppLifecycleService get() {
        // A fresh lookup runs on every call, so whether the same service comes back depends on
        // serviceProvider and the component.
        return provideAppLifecycleService(component, serviceProvider.get());
    }
}
