/*
 * Builds a retrofit2.Retrofit from an OkHttp call factory and a base HttpUrl through the
 * component's provideRetrofit. Each get() reads both providers and calls the component again, so
 * nothing is cached here.
 */
package com.raltalor.purple.android;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RetrofitFactory implements Factory<retrofit2.Retrofit> {
    private final AppComponent component;

    /**
     * Typed as okhttp3.Call.Factory, so any call factory can be supplied, not only a full
     * OkHttpClient.
     */
    private final Provider<okhttp3.Call.Factory> okHttpClient;

    private final Provider<okhttp3.HttpUrl> httpUrl;

    public RetrofitFactory(AppComponent component, Provider<okhttp3.Call.Factory> okHttpClient,
            Provider<okhttp3.HttpUrl> httpUrl) {
        this.component = component;
        this.okHttpClient = okHttpClient;
        this.httpUrl = httpUrl;
    }

    public static RetrofitFactory create(AppComponent component, Provider<okhttp3.Call.Factory> okHttpClient,
            Provider<okhttp3.HttpUrl> httpUrl) {
        return new RetrofitFactory(component, okHttpClient, httpUrl);
    }

    public static retrofit2.Retrofit provideRetrofit(AppComponent component, okhttp3.Call.Factory okHttpClient,
            okhttp3.HttpUrl httpUrl) {
        // A null Retrofit from the component throws NullPointerException instead of being
        // returned.
        return Preconditions.checkNotNullFromProvides(component.provideRetrofit(okHttpClient, httpUrl));
    }

    @Override
    public retrofit2.Retrofit get() {
        return provideRetrofit(component, okHttpClient.get(), httpUrl.get());
    }
}
