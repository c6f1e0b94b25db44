/*
 * Builds an OkHttpClient by taking the Application from its provider and handing it to the
 * component's provideHttpClient method. The static helper can be called directly with an
 * Application.
 */
package com.raltalor.purple.android;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class HttpClientFactory implements Factory<okhttp3.OkHttpClient> {
    private final AppComponent component;

    private final Provider<Application> application;

    public HttpClientFactory(AppComponent component, Provider<Application> application) {
        this.component = component;
        this.application = application;
    }

    public static HttpClientFactory create(AppComponent component,
            Provider<Application> application) {
        return new HttpClientFactory(component, application);
    }

    public static okhttp3.OkHttpClient provideHttpClient(AppComponent component, Application application) {
        // Dagger's check throws if the component returns null, so no null client is returned.
        return Preconditions.checkNotNullFromProvides(component.provideHttpClient(application));
    }

    @Override
    public okhttp3.OkHttpClient get() {
        // Each call fetches the Application again before building a client.
        return provideHttpClient(component, application.get());
    }
}
