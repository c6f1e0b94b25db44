package com.raltalor.purple.android;

import com.raltalor.purple.android.tracking.UserInteractionManager;
import com.raltalor.purple.android.tracking.UserInteractionTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TrackerFactory implements Factory<UserInteractionManager> {
    private final AppComponent component;

    private final Provider<UserInteractionTracker> trackerSource;

    public TrackerFactory(AppComponent component,
            Provider<UserInteractionTracker> trackerSource) {
        this.component = component;
        this.trackerSource = trackerSource;
    }

    public static TrackerFactory create(AppComponent component,
            Provider<UserInteractionTracker> trackerSource) {
        return new TrackerFactory(component, trackerSource);
    }

    public static UserInteractionManager provideTracker(AppComponent component,
            UserInteractionTracker trackerSource) {
        return Preconditions.checkNotNullFromProvides(component.provideTracker(trackerSource));
    }

    @Override
    public UserInteractionManager get() {
        return provideTracker(component, trackerSource.get());
    }
}
