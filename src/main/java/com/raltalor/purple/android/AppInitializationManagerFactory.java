/*
 * Supplies an AppInitializationManager on demand. get() asks the stored provider for a
 * DispatcherProvider, hands it to the component's provideAppInitializationManager, and rejects a
 * null result. No instance is kept here, so each get() repeats both steps.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.core.startup.AppInitializationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.raltalor.purple.android.dispatchers.DispatcherProvider;
import javax.inject.Provider;

public final class AppInitializationManagerFactory implements Factory<AppInitializationManager> {
    /**
     * Module object whose provide method actually builds the manager; the same one serves every
     * get() call.
     */
    private final AppComponent component;

    private final Provider<DispatcherProvider> eventBusProvider;

    public AppInitializationManagerFactory(AppComponent component,
            Provider<DispatcherProvider> eventBusProvider) {
        this.component = component;
        this.eventBusProvider = eventBusProvider;
    }

    public static AppInitializationManager provideAppInitializationManager(AppComponent component,
            DispatcherProvider eventBusProvider) {
        // checkNotNullFromProvides throws NullPointerException when the component returns null, so
        // callers never receive null.
        return Preconditions.checkNotNullFromProvides(component.provideAppInitializationManager(eventBusProvider));
    }

    public static AppInitializationManagerFactory create(AppComponent component,
            Provider<DispatcherProvider> eventBusProvider) {
        return new AppInitializationManagerFactory(component, eventBusProvider);
    }

    @Override
    public AppInitializationManager get() {
        return provideAppInitializationManager(component, eventBusProvider.get());
    }
}
