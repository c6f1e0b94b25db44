/*
 * Assembles a TrackingManager from thirteen dependencies: the Application, resource manager and
 * resource config, action-URL manager, DeviceIdManager, PushManager, ErrorReporter, consent
 * platform, UserInteractionManager, AppLifeCycleManager, dispatcher, coroutine scope and
 * PersistentDataService. get() resolves every provider and forwards the values in a fixed
 * positional order to the component's provideTrackingManager, then rejects a null result. Because
 * all thirteen providers are read on every call, any work a provider does in get() happens each
 * time a TrackingManager is requested.
 */
package com.raltalor.purple.android;

import android.app.Application;

import com.raltalor.purple.android.actionurls.ActionUrlManager;
import com.raltalor.purple.android.consent.ConsentManagementPlatform;
import com.raltalor.purple.android.config.ResourceConfig;
import com.raltalor.purple.android.push.PushManager;
import com.raltalor.purple.android.resources.AppResourcesManager;
import com.raltalor.purple.android.tracking.AppLifeCycleManager;
import com.raltalor.purple.android.tracking.TrackingManager;
import com.raltalor.purple.android.tracking.UserInteractionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import deviceid.DeviceIdManager;
import com.raltalor.purple.android.dispatchers.DispatcherProvider;
import errorreporting.ErrorReporter;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;
import persistence.PersistentDataService;

public final class TrackingManagerFactory implements Factory<TrackingManager> {
    private final AppComponent component;

    private final Provider<Application> application;

    private final Provider<AppResourcesManager> resources;

    private final Provider<ResourceConfig> config;

    private final Provider<ActionUrlManager> actionUrlManager;

    /**
     * Holds the DeviceIdManager provider; its value fills the fifth argument of
     * provideTrackingManager.
     */
    private final Provider<DeviceIdManager> analytics;

    private final Provider<PushManager> pushManager;

    /**
     * Despite its name, this field yields the ErrorReporter, seventh in argument order; the next
     * field is the consent platform.
     */
    private final Provider<ErrorReporter> consentSettings;

    private final Provider<ConsentManagementPlatform> consentManagementPlatform;

    private final Provider<UserInteractionManager> trackerProvider;

    private final Provider<AppLifeCycleManager> trackingSource;

    private final Provider<DispatcherProvider> eventBus;

    /**
     * The scope is resolved like the other dependencies, so the manager gets whatever
     * CoroutineScope the provider returns at that moment rather than one fixed here.
     */
    private final Provider<CoroutineScope> coroutineScope;

    private final Provider<PersistentDataService> preferenceStore;

    /**
     * Only stores the component and the thirteen providers; none is resolved until get(), so
     * creating the factory has no effect on the dependencies.
     */
    public TrackingManagerFactory(AppComponent component, Provider<Application> application,
            Provider<AppResourcesManager> resources, Provider<ResourceConfig> config,
            Provider<ActionUrlManager> actionUrlManager, Provider<DeviceIdManager> analytics, Provider<PushManager> pushManager,
            Provider<ErrorReporter> consentSettings, Provider<ConsentManagementPlatform> consentManagementPlatform,
            Provider<UserInteractionManager> trackerProvider, Provider<AppLifeCycleManager> trackingSource,
            Provider<DispatcherProvider> eventBus, Provider<CoroutineScope> coroutineScope,
            Provider<PersistentDataService> preferenceStore) {
        this.component = component;
        this.application = application;
        this.resources = resources;
        this.config = config;
        this.actionUrlManager = actionUrlManager;
        this.analytics = analytics;
        this.pushManager = pushManager;
        this.consentSettings = consentSettings;
        this.consentManagementPlatform = consentManagementPlatform;
        this.trackerProvider = trackerProvider;
        this.trackingSource = trackingSource;
        this.eventBus = eventBus;
        this.coroutineScope = coroutineScope;
        this.preferenceStore = preferenceStore;
    }

    public static TrackingManagerFactory create(AppComponent component,
            Provider<Application> application, Provider<AppResourcesManager> resources,
            Provider<ResourceConfig> config, Provider<ActionUrlManager> actionUrlManager,
            Provider<DeviceIdManager> analytics, Provider<PushManager> pushManager,
            Provider<ErrorReporter> consentSettings,
            Provider<ConsentManagementPlatform> consentManagementPlatform,
            Provider<UserInteractionManager> trackerProvider,
            Provider<AppLifeCycleManager> trackingSource, Provider<DispatcherProvider> eventBus,
            Provider<CoroutineScope> coroutineScope, Provider<PersistentDataService> preferenceStore) {
        return new TrackingManagerFactory(component, application, resources, config,
                actionUrlManager, analytics, pushManager, consentSettings, consentManagementPlatform,
                trackerProvider, trackingSource, eventBus, coroutineScope, preferenceStore);
    }

    /**
     * Forwards the values to provideTrackingManager in parameter order; checkNotNullFromProvides
     * turns a null result into a NullPointerException rather than returning it.
     */
    public static TrackingManager provideTrackingManager(AppComponent component, Application application,
            AppResourcesManager resources, ResourceConfig config, ActionUrlManager actionUrlManager,
            DeviceIdManager analytics, PushManager pushManager, ErrorReporter consentSettings,
            ConsentManagementPlatform consentManagementPlatform, UserInteractionManager trackerProvider,
            AppLifeCycleManager trackingSource, DispatcherProvider eventBus, CoroutineScope coroutineScope,
            PersistentDataService preferenceStore) {
        return Preconditions.checkNotNullFromProvides(component.provideTrackingManager(application, resources, config, actionUrlManager,
                analytics, pushManager, consentSettings, consentManagementPlatform, trackerProvider,
                trackingSource, eventBus, coroutineScope, preferenceStore));
    }

    @Override
    public TrackingManager get() {
        // Java evaluates these arguments left to right, so the providers are asked in field order,
        // from application first to preferenceStore last. If one throws, the later ones are never
        // asked and no TrackingManager is built.
        return provideTrackingManager(component, application.get(), resources.get(), config.get(),
                actionUrlManager.get(), analytics.get(), pushManager.get(), consentSettings.get(),
                consentManagementPlatform.get(), trackerProvider.get(), trackingSource.get(), eventBus.get(),
                coroutineScope.get(), preferenceStore.get());
    }
}
