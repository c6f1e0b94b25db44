/*
 * Exposes a PurplePushManager as the PushManager type by passing it through the component's
 * providePushManager. Each get() resolves the PurplePushManager and calls the component afresh.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.push.PurplePushManager;
import com.raltalor.purple.android.push.PushManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PushManagerFactory implements Factory<PushManager> {
    private final AppComponent component;

    private final Provider<PurplePushManager> purplePushManager;

    public PushManagerFactory(AppComponent component, Provider<PurplePushManager> purplePushManager) {
        this.component = component;
        this.purplePushManager = purplePushManager;
    }

    public static PushManagerFactory create(AppComponent component,
            Provider<PurplePushManager> purplePushManager) {
        return new PushManagerFactory(component, purplePushManager);
    }

    public static PushManager providePushManager(AppComponent component,
            PurplePushManager purplePushManager) {
        // Whatever providePushManager returns is handed back unchanged, unless it is null, in
        // which case a NullPointerException is thrown.
        return Preconditions.checkNotNullFromProvides(component.providePushManager(purplePushManager));
    }

    @Override
    public PushManager get() {
        // The provider, not this class, decides how often a new PurplePushManager is created.
        return providePushManager(component, purplePushManager.get());
    }
}
