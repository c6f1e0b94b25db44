/*
 * Supplies an ActionUrlManager to Dagger by taking an Application, an ActionUrlMapper and a
 * CoroutineScope from their providers and handing them to the component's provideActionUrlManager
 * method. The static create and provideActionUrlManager methods let callers build the factory or
 * the manager without an instance, and get ties the two together. No instance is cached here, so
 * each get call resolves all three providers and asks the component again.
 */
package com.raltalor.purple.android;

import android.app.Application;

import com.raltalor.purple.android.actionurls.ActionUrlManager;
import com.raltalor.purple.android.actionurls.ActionUrlMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

public final class ActionUrlManagerFactory implements Factory<ActionUrlManager> {
    private final AppComponent component;

    private final Provider<Application> applicationProvider;

    private final Provider<ActionUrlMapper> mapperProvider;

    private final Provider<CoroutineScope> scopeProvider;

    public ActionUrlManagerFactory(
            AppComponent component,
            Provider<Application> applicationProvider,
            Provider<ActionUrlMapper> mapperProvider,
            Provider<CoroutineScope> scopeProvider) {
        this.component = component;
        this.applicationProvider = applicationProvider;

        this.mapperProvider = mapperProvider;

        this.scopeProvider = scopeProvider;
    }

    public static ActionUrlManagerFactory create(
                                                 AppComponent component,
                                                 Provider<Application> applicationProvider,
                                                 Provider<ActionUrlMapper> mapperProvider,
                                                 Provider<CoroutineScope> scopeProvider) {
        return new ActionUrlManagerFactory(component, applicationProvider, mapperProvider, scopeProvider);
    }

    public static ActionUrlManager provideActionUrlManager(
                                                           AppComponent component,
                                                           Application application,
                                                           ActionUrlMapper mapper,
                                                           CoroutineScope scope) {
        // checkNotNullFromProvides throws a NullPointerException if the component returns null, so
        // callers never receive a null manager.
        return Preconditions.checkNotNullFromProvides(component.provideActionUrlManager(application, mapper, scope));
    }

    @Override
    public ActionUrlManager get() {
        // Java evaluates the arguments left to right, so the application is resolved before the
        // mapper and the scope.
        return provideActionUrlManager(component,
                applicationProvider.get(),
                mapperProvider.get(),
                scopeProvider.get());
    }
}
