/*
 * Supplies SimpleNotifier objects for dependency injection. create() always returns one shared
 * factory kept in a holder class, while get() and newInstance() construct a new SimpleNotifier on
 * each call.
 */
package com.raltalor.purple.android.tracking;

import dagger.internal.Factory;

public final class TrackingHelperFactory implements Factory<SimpleNotifier> {
    public static TrackingHelperFactory create() {
        return InstanceHolder.getInstance();
    }

    public static SimpleNotifier newInstance() {
        return new SimpleNotifier();
    }

    @Override
    public SimpleNotifier get() {
        return newInstance();
    }

    private static final class InstanceHolder {
        private static final TrackingHelperFactory INSTANCE = new TrackingHelperFactory();

        static TrackingHelperFactory getInstance() {
            return INSTANCE;
        }
    }
}
