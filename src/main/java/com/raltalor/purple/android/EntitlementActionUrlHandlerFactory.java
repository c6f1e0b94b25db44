/*
 * Creates an EntitlementActionUrlHandler from seven collaborators: the MainActivity plus the
 * action-URL, kiosk configuration, entitlement, kiosk, tracking and dispatcher services. It needs
 * no module object and calls the handler's constructor directly. Each get() pulls one value from
 * every provider and builds a new handler, so a handler made here is never shared between two
 * get() calls.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.actionurls.ActionUrlManager;
import com.raltalor.purple.android.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.tracking.TrackingManager;

import dagger.internal.Factory;
import com.raltalor.purple.android.dispatchers.DispatcherProvider;
import javax.inject.Provider;
import kioskconfig.KioskConfigurationManager;

public final class EntitlementActionUrlHandlerFactory implements Factory<EntitlementActionUrlHandler> {
    /**
     * Passed first to the handler's constructor; it is read on each get(), so the handler receives
     * whichever MainActivity the provider returns at that moment.
     */
    private final Provider<MainActivity> mainActivityProvider;

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    /**
     * Field names here do not follow their types: this one yields the KioskConfigurationManager,
     * the third constructor argument.
     */
    private final Provider<KioskConfigurationManager> navigatorProvider;

    private final Provider<EntitlementManager> entitlementManagerProvider;

    private final Provider<KioskManager> kioskProvider;

    private final Provider<TrackingManager> trackerProvider;

    private final Provider<DispatcherProvider> eventBusProvider;

    /**
     * Only stores providers; nothing is resolved until get(), so creating the factory never
     * touches the activity or the services.
     */
    public EntitlementActionUrlHandlerFactory(Provider<MainActivity> mainActivityProvider,
            Provider<ActionUrlManager> actionUrlManagerProvider,
            Provider<KioskConfigurationManager> navigatorProvider,
            Provider<EntitlementManager> entitlementManagerProvider,
            Provider<KioskManager> kioskProvider, Provider<TrackingManager> trackerProvider,
            Provider<DispatcherProvider> eventBusProvider) {
        this.mainActivityProvider = mainActivityProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.navigatorProvider = navigatorProvider;
        this.entitlementManagerProvider = entitlementManagerProvider;
        this.kioskProvider = kioskProvider;
        this.trackerProvider = trackerProvider;
        this.eventBusProvider = eventBusProvider;
    }

    public static EntitlementActionUrlHandlerFactory create(
            Provider<MainActivity> mainActivityProvider,
            Provider<ActionUrlManager> actionUrlManagerProvider,
            Provider<KioskConfigurationManager> navigatorProvider,
            Provider<EntitlementManager> entitlementManagerProvider,
            Provider<KioskManager> kioskProvider, Provider<TrackingManager> trackerProvider,
            Provider<DispatcherProvider> eventBusProvider) {
        return new EntitlementActionUrlHandlerFactory(mainActivityProvider, actionUrlManagerProvider, navigatorProvider, entitlementManagerProvider, kioskProvider, trackerProvider, eventBusProvider);
    }

    /**
     * No null check is applied, since a constructor call cannot yield null. The arguments are
     * positional and must stay in the handler constructor's order.
     */
    public static EntitlementActionUrlHandler provideEntitlementActionUrlHandler(
            MainActivity mainActivityProvider, ActionUrlManager actionUrlManagerProvider,
            KioskConfigurationManager navigatorProvider,
            EntitlementManager entitlementManagerProvider, KioskManager kioskProvider,
            TrackingManager trackerProvider, DispatcherProvider eventBusProvider) {
        return new EntitlementActionUrlHandler(mainActivityProvider, actionUrlManagerProvider, navigatorProvider, entitlementManagerProvider, kioskProvider, trackerProvider, eventBusProvider);
    }

    @Override
    public EntitlementActionUrlHandler get() {
        // Each provider is asked once per call, left to right, before the constructor runs; an
        // exception from any provider stops construction.
        return provideEntitlementActionUrlHandler(mainActivityProvider.get(), actionUrlManagerProvider.get(), navigatorProvider.get(), entitlementManagerProvider.get(), kioskProvider.get(), trackerProvider.get(), eventBusProvider.get());
    }
}
