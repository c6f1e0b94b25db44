/*
 * Supplies a CoroutineScope from the AppModule's provideCoroutineScope after checking that it is
 * not null; it has no provider dependencies.
 */
package com.raltalor.purple.android;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutineScopeFactory implements Factory<CoroutineScope> {
    private final AppModule module;

    public CoroutineScopeFactory(AppModule module) {
        this.module = module;
    }

    public static CoroutineScopeFactory create(AppModule module) {
        return new CoroutineScopeFactory(module);
    }

    public static CoroutineScope provideCoroutineScope(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideCoroutineScope());
    }

    @Override
    public CoroutineScope get() {
        // Each call asks the module again; whether the same scope comes back depends on
        // provideCoroutineScope.
        return provideCoroutineScope(module);
    }
}
