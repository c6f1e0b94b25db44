/*
 * Obtains SharedPreferences for the Application by calling the component's
 * provideSharedPreferences and checking that the result is not null. Each get() resolves the
 * Application and calls the component again. The component, not this class, decides which
 * preferences are opened.
 */
package com.raltalor.purple.android;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
    private final AppComponent component;

    private final Provider<Application> application;

    public SharedPreferencesFactory(AppComponent component,
            Provider<Application> application) {
        this.component = component;
        this.application = application;
    }

    public static SharedPreferencesFactory create(AppComponent component,
            Provider<Application> application) {
        return new SharedPreferencesFactory(component, application);
    }

    public static SharedPreferences provideSharedPreferences(AppComponent component,
            Application application) {
        // A null SharedPreferences from the component throws NullPointerException at this point.
        return Preconditions.checkNotNullFromProvides(component.provideSharedPreferences(application));
    }

    @Override
    public SharedPreferences get() {
        return provideSharedPreferences(component, application.get());
    }
}
