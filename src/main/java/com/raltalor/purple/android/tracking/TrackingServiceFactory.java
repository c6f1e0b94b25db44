package com.raltalor.purple.android.tracking;

import dagger.internal.Factory;

/**
 * Supplies ConcurrentNotifier objects for dependency injection, handing out one shared factory
 * from create() but a new notifier from every get().
 */
public final class TrackingServiceFactory implements Factory<ConcurrentNotifier> {
    public static TrackingServiceFactory create() {
        return InstanceHolder.getInstance();
    }

    public static ConcurrentNotifier newInstance() {
        return new ConcurrentNotifier();
    }

    @Override
    public ConcurrentNotifier get() {
        return newInstance();
    }

    /**
     * The holder's class initialization runs once, on the first create(), so all callers receive
     * the same factory instance.
     */
    private static final class InstanceHolder {
        private static final TrackingServiceFactory INSTANCE = new TrackingServiceFactory();

        static TrackingServiceFactory getInstance() {
            return INSTANCE;
        }
    }
}
