/*
 * Supplies a ContentManager by passing the Application to the component's provideStartupTask and
 * returning its non-null result.
 */
package com.raltalor.purple.android;

import android.app.Application;

import com.raltalor.purple.android.content.manager.api.ContentManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StartupTaskFactory implements Factory<ContentManager> {
    private final AppComponent component;

    private final Provider<Application> applicationProvider;

    public StartupTaskFactory(AppComponent component, Provider<Application> applicationProvider) {
        this.component = component;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Only wraps its arguments; nothing is resolved until get.
     */
    public static StartupTaskFactory create(AppComponent component,
                                            Provider<Application> applicationProvider) {
        return new StartupTaskFactory(component, applicationProvider);
    }

    public static ContentManager provideStartupTask(AppComponent component, Application application) {
        // A null ContentManager from the component makes checkNotNullFromProvides throw a
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(component.provideStartupTask(application));
    }

    @Override
    public ContentManager get() {
        // The Application is resolved and the component asked on every call; nothing is cached
        // here.
        return provideStartupTask(component, applicationProvider.get());
    }
}
