/*
 * Binds the AppResourcesManager type to a PurpleAppResourcesManager: get resolves the concrete
 * manager and passes it to the component's provideAppResources, whose non-null result is returned.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.resources.PurpleAppResourcesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The implemented type is written fully qualified because no import in this file names it.
 */
public final class AppResourcesFactory implements
        Factory<com.raltalor.purple.android.resources.AppResourcesManager> {
    private final AppComponent component;

    private final Provider<PurpleAppResourcesManager> managerProvider;

    public AppResourcesFactory(
            AppComponent component, Provider<PurpleAppResourcesManager> managerProvider) {
        this.component = component;
        this.managerProvider = managerProvider;
    }

    public static AppResourcesFactory create(
                                             AppComponent component,
                                             Provider<PurpleAppResourcesManager> managerProvider) {
        return new AppResourcesFactory(component, managerProvider);
    }

    public static com.raltalor.purple.android.resources.AppResourcesManager provideAppResources(
                                                                                               AppComponent component, PurpleAppResourcesManager manager) {
        // checkNotNullFromProvides throws a NullPointerException when provideAppResources returns
        // null.
        return Preconditions.checkNotNullFromProvides(component.provideAppResources(manager));
    }

    @Override
    public com.raltalor.purple.android.resources.AppResourcesManager get() {
        // Resolves managerProvider anew on each call; this factory stores no result.
        return provideAppResources(component, managerProvider.get());
    }
}
