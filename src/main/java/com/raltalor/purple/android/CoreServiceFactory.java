/*
 * Supplies a DispatcherProvider straight from the AppModule's provideCoreService, with no other
 * dependencies; get calls it each time, and a null result throws a NullPointerException.
 */
package com.raltalor.purple.android;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.raltalor.purple.android.dispatchers.DispatcherProvider;

public final class CoreServiceFactory implements Factory<DispatcherProvider> {
    private final AppModule module;

    public CoreServiceFactory(AppModule module) {
        this.module = module;
    }

    public static CoreServiceFactory create(AppModule module) {
        return new CoreServiceFactory(module);
    }

    public static DispatcherProvider provideCoreService(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideCoreService());
    }

    @Override
    public DispatcherProvider get() {
        // No instance is kept, so each call runs module.provideCoreService again.
        return provideCoreService(module);
    }
}
