/*
 * Supplies a ConnectivityService by passing a ConnectivityManager and the Application to the
 * component's provideConnectivityMonitor. get resolves both providers on each call, the manager
 * first, and the static method rejects a null result.
 */
package com.raltalor.purple.android;

import android.app.Application;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConnectivityMonitorFactory implements Factory<ConnectivityService> {
    private final AppComponent component;

    private final Provider<ConnectivityManager> managerProvider;

    private final Provider<Application> applicationProvider;

    /**
     * The constructor takes the manager provider before the application provider, and the
     * component call keeps that order.
     */
    public ConnectivityMonitorFactory(
            AppComponent component,
            Provider<ConnectivityManager> managerProvider,
            Provider<Application> applicationProvider) {
        this.component = component;
        this.managerProvider = managerProvider;
        this.applicationProvider = applicationProvider;
    }

    public static ConnectivityMonitorFactory create(
                                                    AppComponent component,
                                                    Provider<ConnectivityManager> managerProvider,
                                                    Provider<Application> applicationProvider) {
        return new ConnectivityMonitorFactory(component, managerProvider, applicationProvider);
    }

    public static ConnectivityService provideConnectivityMonitor(
                                                                 AppComponent component, ConnectivityManager manager, Application application) {
        // checkNotNullFromProvides throws a NullPointerException when the component returns null.
        return Preconditions.checkNotNullFromProvides(component.provideConnectivityMonitor(manager, application));
    }

    @Override
    public ConnectivityService get() {
        // Arguments are evaluated left to right, so managerProvider is queried before
        // applicationProvider; no service is cached between calls.
        return provideConnectivityMonitor(component,
                managerProvider.get(),
                applicationProvider.get());
    }
}
