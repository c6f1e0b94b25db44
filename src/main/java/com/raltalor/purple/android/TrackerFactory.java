/*
 * Turns a ConcurrentNotifier into a UserInteractionManager through the component's provideTracker.
 * get() resolves the notifier from its provider and calls the component each time, keeping
 * nothing.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.tracking.ConcurrentNotifier;
import com.raltalor.purple.android.tracking.UserInteractionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TrackerFactory implements Factory<UserInteractionManager> {
    private final AppComponent component;

    /**
     * Provider of the ConcurrentNotifier that provideTracker receives.
     */
    private final Provider<ConcurrentNotifier> trackerSource;

    public TrackerFactory(AppComponent component,
            Provider<ConcurrentNotifier> trackerSource) {
        this.component = component;
        this.trackerSource = trackerSource;
    }

    public static TrackerFactory create(AppComponent component,
            Provider<ConcurrentNotifier> trackerSource) {
        return new TrackerFactory(component, trackerSource);
    }

    public static UserInteractionManager provideTracker(AppComponent component,
            ConcurrentNotifier trackerSource) {
        // Null from provideTracker throws NullPointerException, so callers only ever receive a
        // UserInteractionManager instance.
        return Preconditions.checkNotNullFromProvides(component.provideTracker(trackerSource));
    }

    @Override
    public UserInteractionManager get() {
        return provideTracker(component, trackerSource.get());
    }
}
