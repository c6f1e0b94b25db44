/*
 * Supplies a ConsentManagementPlatform by resolving a ConsentManagementPlatformFactory and letting
 * the component's provideConsentPlatform turn it into the platform. get delegates to the static
 * method, which rejects a null result.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.cmp.ConsentManagementPlatformFactory;
import com.raltalor.purple.android.consent.ConsentManagementPlatform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConsentPlatformFactory implements Factory<ConsentManagementPlatform> {
    private final AppComponent component;

    /**
     * Yields a ConsentManagementPlatformFactory, a different type from this
     * ConsentPlatformFactory.
     */
    private final Provider<ConsentManagementPlatformFactory> factoryProvider;

    public ConsentPlatformFactory(
            AppComponent component, Provider<ConsentManagementPlatformFactory> factoryProvider) {
        this.component = component;
        this.factoryProvider = factoryProvider;
    }

    public static ConsentPlatformFactory create(
                                                AppComponent component,
                                                Provider<ConsentManagementPlatformFactory> factoryProvider) {
        return new ConsentPlatformFactory(component, factoryProvider);
    }

    public static ConsentManagementPlatform provideConsentPlatform(
                                                                   AppComponent component, ConsentManagementPlatformFactory factory) {
        // A null platform from the component makes this throw a NullPointerException.
        return Preconditions.checkNotNullFromProvides(component.provideConsentPlatform(factory));
    }

    @Override
    public ConsentManagementPlatform get() {
        // Resolves the platform factory anew on every call.
        return provideConsentPlatform(component, factoryProvider.get());
    }
}
