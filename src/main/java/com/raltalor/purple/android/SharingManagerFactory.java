/*
 * Creates a SharingManager from a Config and a KeyValueSource by way of the component's
 * provideSharingManager. get() reads both providers in that order and passes the values on; the
 * result must be non-null or a NullPointerException is thrown. Nothing is cached, so each call
 * repeats the construction.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.config.Config;
import com.raltalor.purple.android.config.KeyValueSource;
import com.raltalor.purple.android.presenter.storytelling.sharing.SharingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SharingManagerFactory implements Factory<SharingManager> {
    private final AppComponent component;

    /**
     * configA carries the Config and configB the KeyValueSource; both are passed to
     * provideSharingManager in that order.
     */
    private final Provider<Config> configA;

    private final Provider<KeyValueSource> configB;

    public SharingManagerFactory(AppComponent component, Provider<Config> configA,
            Provider<KeyValueSource> configB) {
        this.component = component;
        this.configA = configA;
        this.configB = configB;
    }

    public static SharingManagerFactory create(AppComponent component,
            Provider<Config> configA, Provider<KeyValueSource> configB) {
        return new SharingManagerFactory(component, configA, configB);
    }

    public static SharingManager provideSharingManager(AppComponent component, Config configA,
            KeyValueSource configB) {
        return Preconditions.checkNotNullFromProvides(component.provideSharingManager(configA, configB));
    }

    @Override
    public SharingManager get() {
        return provideSharingManager(component, configA.get(), configB.get());
    }
}
