/*
 * Supplies an okhttp3.HttpUrl built by the component's provideHttpClient from a ResourceConfig,
 * rejecting a null result with a NullPointerException.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.config.ResourceConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The provided type is OkHttp's HttpUrl class, written fully qualified because it is not imported.
 */
public final class HttpClientFactory2 implements Factory<okhttp3.HttpUrl> {
    private final AppComponent component;

    private final Provider<ResourceConfig> configProvider;

    public HttpClientFactory2(AppComponent component, Provider<ResourceConfig> configProvider) {
        this.component = component;
        this.configProvider = configProvider;
    }

    public static HttpClientFactory2 create(AppComponent component,
                                            Provider<ResourceConfig> configProvider) {
        return new HttpClientFactory2(component, configProvider);
    }

    public static okhttp3.HttpUrl provideHttpClient(AppComponent component, ResourceConfig config) {
        return Preconditions.checkNotNullFromProvides(component.provideHttpClient(config));
    }

    @Override
    public okhttp3.HttpUrl get() {
        // Resolves the ResourceConfig and asks the component again on each call.
        return provideHttpClient(component, configProvider.get());
    }
}
