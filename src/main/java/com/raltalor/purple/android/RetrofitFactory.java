package com.raltalor.purple.android;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RetrofitFactory implements Factory<retrofit2.w_2> {
    private final AppComponent component;

    private final Provider<okhttp3.x_2> okHttpClient;

    private final Provider<okhttp3.t_2> httpUrl;

    public RetrofitFactory(AppComponent component, Provider<okhttp3.x_2> okHttpClient,
            Provider<okhttp3.t_2> httpUrl) {
        this.component = component;
        this.okHttpClient = okHttpClient;
        this.httpUrl = httpUrl;
    }

    public static RetrofitFactory create(AppComponent component, Provider<okhttp3.x_2> okHttpClient,
            Provider<okhttp3.t_2> httpUrl) {
        return new RetrofitFactory(component, okHttpClient, httpUrl);
    }

    public static retrofit2.w_2 provideRetrofit(AppComponent component, okhttp3.x_2 okHttpClient,
            okhttp3.t_2 httpUrl) {
        return Preconditions.checkNotNullFromProvides(component.provideRetrofit(okHttpClient, httpUrl));
    }

    @Override
    public retrofit2.w_2 get() {
        return provideRetrofit(component, okHttpClient.get(), httpUrl.get());
    }
}
