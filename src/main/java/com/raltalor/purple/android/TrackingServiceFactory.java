/*
 * Supplies an AppLifeCycleManager built by the component's provideTrackingService from a
 * SimpleNotifier, which get resolves from trackerProvider each time.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.tracking.AppLifeCycleManager;
import com.raltalor.purple.android.tracking.SimpleNotifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TrackingServiceFactory implements Factory<AppLifeCycleManager> {
    private final AppComponent component;

    /**
     * Yields the SimpleNotifier that becomes the tracker argument of provideTrackingService.
     */
    private final Provider<SimpleNotifier> trackerProvider;

    public TrackingServiceFactory(AppComponent component, Provider<SimpleNotifier> trackerProvider) {
        this.component = component;
        this.trackerProvider = trackerProvider;
    }

    public static TrackingServiceFactory create(AppComponent component,
                                                Provider<SimpleNotifier> trackerProvider) {
        return new TrackingServiceFactory(component, trackerProvider);
    }

    public static AppLifeCycleManager provideTrackingService(AppComponent component, SimpleNotifier tracker) {
        // Throws a NullPointerException if the component returns null.
        return Preconditions.checkNotNullFromProvides(component.provideTrackingService(tracker));
    }

    @Override
    public AppLifeCycleManager get() {
        // No instance is stored, so repeated calls ask the provider and the component again.
        return provideTrackingService(component, trackerProvider.get());
    }
}
