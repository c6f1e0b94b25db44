/*
 * Reads a tracking configuration, creates the tracking services named in the app manifest, and
 * forwards events, user attributes and lifecycle callbacks to them. `init` runs in a fixed order:
 * it loads the services, registers for resource changes, applies consent, then starts an
 * asynchronous config load. Until that load succeeds, tracking and attribute calls wait in four
 * thread-safe queues. After the load, `configLoaded` flips and the queues are replayed through the
 * normal dispatch path. Each dispatch is filtered twice: first by the global tracking preference
 * and each service's `isEnabled`, then by the event, view, purchase or attribute entry in that
 * service's merged config.
 */
package com.raltalor.purple.android.tracking

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.raltalor.purple.android.R
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.app.CrashReportManager
import com.raltalor.purple.android.commons.ktx.createCoroutineScope
import com.raltalor.purple.android.config.ResourceConfig
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.push.PushManager
import com.raltalor.purple.android.resources.AppResourcesManager
import app.tracking.events.AppEventType
import deviceid.DeviceIdManager
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import errorreporting.ErrorReporter
import mu.KLogging
import persistence.PersistentDataService
import purchases.PurchaseEvent
import views.ViewEvent
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Deque
import java.util.concurrent.LinkedBlockingDeque
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A [TrackingManager] implementation that is responsible for parsing tracking configuration,
 * loading tracking services and forwarding tracking calls to them.
 */
class PurpleTrackingManager(
    private val application: Application,
    private val appResourcesManager: AppResourcesManager,
    private val appConfigurationManager: ResourceConfig,
    private val actionUrlManager: ActionUrlManager,
    private val deviceIdManager: DeviceIdManager,
    private val pushManager: PushManager,
    private val errorReporter: ErrorReporter,
    private val consentManagementPlatform: ConsentManagementPlatform,
    private val userInteractionManager: UserInteractionManager,
    private val appLifeCycleManager: AppLifeCycleManager,
    private val dispatcherProvider: DispatcherProvider,
    private val appCoroutineScope: CoroutineScope,
    private val persistentDataService: PersistentDataService
) : TrackingManager, AppResourcesManager.AppResourcesListener, ApplicationLifeCycleHelper.ApplicationLifeCycleListener {

    /**
     * Supplies the `logger` used throughout the class.
     */
    companion object : KLogging()

    /**
     * Created on first use by either config loader; both loaders run on the io dispatcher.
     */
    private val gson by lazy {
        Gson()
    }

    /**
     * One shared `TrackingDependencies` instance is handed to every service built by reflection in
     * `loadTrackingServices`. Its `currentActivity` is kept current by `onActivityResumed` and
     * `onActivityDestroyed`, so services read the same activity reference.
     */
    private val trackingServiceContext by lazy {
        TrackingDependencies(
            application = application,
            trackingManager = this,
            deviceIdManager = deviceIdManager,
            appConfigurationManager = appConfigurationManager,
            actionUrlManager = actionUrlManager,
            pushManager = pushManager,
            consentManagementPlatform = consentManagementPlatform,
            userInteractionManager = userInteractionManager,
            appLifeCycleManager = appLifeCycleManager
        )
    }

    /**
     * Filled once in `init`; `services` exposes this same list.
     */
    private val trackingServices = mutableListOf<TrackingService>()

    /**
     * The init block below registers this manager as a listener on the helper.
     */
    private val lifeCycleHelper = ApplicationLifeCycleHelper(application)

    /**
     * Starts as an empty `TrackingConfig` and is replaced only when `loadTrackingConfig` succeeds;
     * `resolveConfig` reads it on every dispatch.
     */
    private var trackingConfig = TrackingConfig()

    override val config: TrackingConfig
        get() = trackingConfig

    /**
     * While false, tracking and attribute calls are queued instead of dispatched; it is set true
     * after the first successful load and never reset here.
     */
    private var configLoaded = false

    /**
     * A blocking deque is used because calls can arrive on any thread while the load coroutine
     * drains the queue on the io dispatcher.
     */
    private val pendingTrackingEvents: Deque<TrackingEvent> = LinkedBlockingDeque()

    private val pendingUserAttributes: Deque<Pair<String, String>> = LinkedBlockingDeque()

    private val pendingBooleanAttributes: Deque<Pair<String, Boolean>> = LinkedBlockingDeque()

    private val pendingAttributeRemovals: Deque<String> = LinkedBlockingDeque()

    /**
     * Serialises loads, so a reload from `onConfigChanged` cannot interleave with the one started
     * by `init`.
     */
    private val loadMutex = Mutex(false)

    /**
     * With a SupervisorJob, one failed load coroutine does not cancel the scope, so later reloads
     * can still be launched.
     */
    private val trackingScope = createCoroutineScope(SupervisorJob(), dispatcherProvider.io)

    /**
     * Restored from the persisted flag; `setDebugLogging` updates both the stored value and this
     * field.
     */
    private var debugLogging = persistentDataService.getBoolean("tracking.debug.logging", false)

    init {
        lifeCycleHelper.addListener(this)
    }

    override val services: List<TrackingService>
        get() = trackingServices

    /**
     * A stored user preference overrides the app configuration default. It is read on every
     * dispatch, so a change applies to the next call.
     */
    override val isTrackingEnabled: Boolean
        get() = persistentDataService.getBoolean(
            application.getString(R.string.pref_tracking_enabled),
            appConfigurationManager.isTrackingEnabled
        )

    override fun applicationEnteredBackground() {
        withEnabledTrackingServices { it.applicationEnteredBackground() }
    }

    override fun applicationEnteredForeground() {
        withEnabledTrackingServices { it.applicationEnteredForeground() }
    }

    override fun handleDeepLink(uri: Uri) {
        withEnabledTrackingServices(PurpleTrackingManagerHandleDeepLinkClosure(uri))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        withEnabledTrackingServices(PurpleTrackingManagerOnActivityCreatedClosure(activity, savedInstanceState))
    }

    override fun onActivityResumed(activity: Activity) {
        // Every resumed activity becomes the current one before the services are notified.
        this.trackingServiceContext.currentActivity = activity
        withEnabledTrackingServices(PurpleTrackingManagerOnActivityResumedClosure(activity))
    }

    override fun onActivityPaused(activity: Activity) {
        withEnabledTrackingServices(PurpleTrackingManagerOnActivityPausedClosure(activity))
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        withEnabledTrackingServices(PurpleTrackingManagerOnActivitySaveInstanceStateClosure(activity, outState))
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The reference is cleared only when it is the same instance. For example, after A
        // resumed, B resumed and A was destroyed, B stays current.
        if (this.trackingServiceContext.currentActivity === activity) {
            this.trackingServiceContext.currentActivity = null
        }
        withEnabledTrackingServices(PurpleTrackingManagerOnActivityDestroyedClosure(activity))
    }

    override fun onActivityStarted(activity: Activity) {
        withEnabledTrackingServices(PurpleTrackingManagerOnActivityStartedClosure(activity))
    }

    override fun onActivityStopped(activity: Activity) {
        withEnabledTrackingServices(PurpleTrackingManagerOnActivityStoppedClosure(activity))
    }

    /**
     * Services must be loaded before `updateConsentStatus` runs, or they would miss the initial
     * consent state. `onEach` sits before `debounce`, so every consent emission updates the
     * services; the debounce affects only the downstream collection. `catch` handles upstream
     * failures, which ends that flow.
     */
    override suspend fun init() {
        trackingServices.addAll(loadTrackingServices())
        appResourcesManager.addListener(this)
        consentManagementPlatform.consentChanges()
            .onEach { updateConsentStatus() }
            .catch(PurpleTrackingManagerInitClosure3())
            .debounce(1000)
            .launchIn(appCoroutineScope + CoroutineName("TrackingConsentFlow"))
        // Applies the current consent status immediately instead of waiting for an emission from
        // the flow.
        updateConsentStatus()

        // Only launches the load, so `init` returns before `configLoaded` is true; calls made
        // right after `init` may still be queued.
        loadTrackingConfig()
    }

    /**
     * The `changed` flag is ignored; every resources update triggers a full reload.
     */
    override fun onConfigChanged(changed: Boolean) {
        logger.debug { "App resources updated, reloading tracking config" }
        loadTrackingConfig()
    }

    fun onError(e: Exception) {
        // Not handled here.
    }

    /**
     * Combines the shared "default" entry with the entry under the service's `configKey`; either
     * lookup may be null. For example, a service with key "x" gets
     * `merge(serviceConfigs["default"], serviceConfigs["x"])`.
     */
    private fun resolveConfig(configKey: String): TrackingServiceConfig {
        return TrackingServiceConfig.merge(
            trackingConfig.serviceConfigs["default"],
            trackingConfig.serviceConfigs[configKey]
        )
    }

    /**
     * Parses the bundled raw resource as a map from config key to service config. A JSON parse
     * error is logged and rethrown as a RuntimeException, which `loadTrackingConfig` catches,
     * leaving the previous config in place.
     */
    private suspend fun loadDefaultTrackingConfig(): TrackingConfig = withContext(dispatcherProvider.io) {
        try {
            application.resources.openRawResource(R.raw.tracking_config).use { inputStream ->
                val inputStreamReader = InputStreamReader(inputStream, Charsets.UTF_8)
                val type = TrackingConfig.ServiceConfigsTypeToken().type
                val serviceConfigs = gson.fromJson<Map<String, TrackingServiceConfig>>(inputStreamReader, type)
                TrackingConfig.fromServiceConfigs(serviceConfigs!!)
            }
        } catch (e: JsonParseException) {
            logger.warn(e, PurpleTrackingManagerLoadDefaultTrackingConfigClosure2x2(e))
            throw RuntimeException(e)
        }
    }

    /**
     * Returns null when `tracking_config.json` is absent or not a regular file. Any read or parse
     * failure is logged, reported through `errorReporter`, and also turned into null.
     */
    private suspend fun loadDynamicTrackingConfig(): TrackingConfig? = withContext(dispatcherProvider.io) {
        val trackingConfigFile = appResourcesManager.getFile("tracking_config.json")

        if (trackingConfigFile?.isFile == true) {
            try {
                InputStreamReader(FileInputStream(trackingConfigFile), Charsets.UTF_8).use { inputStreamReader ->
                    val type = TrackingConfig.ServiceConfigsTypeToken().type
                    val serviceConfigs =
                        gson.fromJson<Map<String, TrackingServiceConfig>>(inputStreamReader, type)
                    TrackingConfig.fromServiceConfigs(serviceConfigs!!)
                }
            } catch (e: Exception) {
                logger.warn(e, PurpleTrackingManagerLoadDynamicTrackingConfigClosure2x2(e))
                errorReporter.report(ErrorReporter.ErrorEvent("tracking_config.json", e))
                null
            }
        } else {
            null
        }
    }

    private fun loadTrackingConfig() {
        trackingScope.launch() {
            loadMutex.withLock() {
                try {
                    // Both sources are read on every load. A failure in the bundled config aborts
                    // the whole load, even when the dynamic file parsed successfully.
                    val loadedDynamicTrackingConfig = loadDynamicTrackingConfig()
                    val loadedDefaultTrackingConfig = loadDefaultTrackingConfig()

                    // The downloaded file takes precedence; the bundled resource is used only when
                    // it yields null.
                    trackingConfig = loadedDynamicTrackingConfig ?: loadedDefaultTrackingConfig
                    // Must be set before the replay; otherwise the replayed calls would see
                    // `configLoaded` still false and queue themselves again.
                    configLoaded = true

                    // Runs while the mutex is still held, so a concurrent reload waits until the
                    // queues are drained.
                    processPendingEvents()
                } catch (e: Exception) {
                    // Failures are only logged; `configLoaded` stays as it was, and queued calls
                    // keep waiting for the next successful load.
                    logger.error(e, PurpleTrackingManagerLoadTrackingConfigClosure1x1x1(e))
                }
            }
        }
    }

    /**
     * Services are declared as application meta-data entries whose value is exactly the
     * TrackingService interface name; the entry's key is taken as the class to load. For example,
     * key "com.example.FooTracker" with that value loads FooTracker. Each class must implement
     * TrackingService and have a public constructor taking TrackingDependencies. Classes that fail
     * are logged and skipped, so the returned list can be shorter than the number of declarations.
     */
    private fun loadTrackingServices(): List<TrackingService> {
        val appInfo = application.packageManager.getApplicationInfo(
            application.packageName,
            PackageManager.GET_META_DATA
        )
        val metaData = appInfo.metaData
        val enabledClasses = metaData.keySet()
            .filter {
                val value = metaData[it]
                value == "com.raltalor.purple.android.tracking.TrackingService"
            }
            .mapNotNull { it }

        if (enabledClasses.isEmpty()) {
            return emptyList()
        } else {
            val classLoader = application.classLoader
            return enabledClasses.mapNotNull { clName ->
                try {
                    val cl = classLoader.loadClass(clName)
                    val trackingService = cl.asSubclass(TrackingService::class.java)
                    val constructor = trackingService.getConstructor(TrackingDependencies::class.java)
                    val instance =
                        constructor.newInstance(trackingServiceContext)
                    logger.info(PurpleTrackingManagerLoadTrackingServicesClosure1x1x1(instance))
                    instance
                } catch (e: Exception) {
                    CrashReportManager.logException("Could not create tracking service '$clName': ${e.message}", e)
                    null
                }
            }
        }
    }

    /**
     * The block runs only when debug logging is on, so its key and parameter pair are built only
     * then.
     */
    private fun logAttribute(block: () -> Pair<String, Pair<String, String>>) {
        if (debugLogging) {
            val (k, v) = block()
            logTrack("ATTRIBUTE", k, mapOf(v))
        }
    }

    /**
     * Only these three event types are logged; any other TrackingEvent produces no log line.
     */
    private fun logTrackingEvent(block: () -> TrackingEvent) {
        if (debugLogging) {
            when (val e = block()) {
                is AppEventType -> logTrack("ACTION", e.eventKey, e.optionalParameters.orEmpty())
                is ViewEvent -> logTrack("VIEW", e.eventKey, e.optionalParameters.orEmpty())
                is PurchaseEvent -> logTrack("PURCHASE", e.eventKey, e.optionalParameters.orEmpty())
            }
        }
    }

    private fun logTrack(tag: String, key: String, params: Map<String, String>) {
        // Produces lines such as "[VIEW] home {a=b}" under the "TRACK" tag.
        Log.d("TRACK", "[$tag] $key $params")
    }

    /**
     * After loading, each enabled service gets the event only if its merged config has an entry
     * for the event key and either `enabled` is true, or `enabled` is null while
     * `eventsEnabledByDefault` is true. An entry with `enabled` false is skipped; a key with no
     * entry is never sent. Throwables are caught per service, so one failing service does not stop
     * the others.
     */
    override fun trackEvent(actionEvent: AppEventType) {
        if (!configLoaded) {
            logger.debug(PurpleTrackingManagerTrackActionEventClosure(actionEvent))
            pendingTrackingEvents.add(actionEvent)
        } else {
            logger.debug(PurpleTrackingManagerTrackActionEventClosure2(actionEvent))
            logTrackingEvent(PurpleTrackingManagerTrackActionEventClosure3(actionEvent))
            withEnabledTrackingServices {
                try {
                    val trackingServiceConfig = resolveConfig(it.configKey)
                    val eventConfig = trackingServiceConfig.eventConfigs[actionEvent.eventKey]

                    if (eventConfig != null) {
                        val enabled = eventConfig.enabled
                        if (enabled == true ||
                            enabled == null && trackingServiceConfig.eventsEnabledByDefault == true) {
                            it.trackAction(actionEvent, eventConfig)
                        }
                    }
                } catch (t: Throwable) {
                    logger.warn(t, PurpleTrackingManagerTrackActionEventClosure4x1(actionEvent, it, t))
                }
            }
        }
    }

    /**
     * Follows the same gate as `trackEvent`, using `viewConfigs` and `viewsEnabledByDefault`;
     * exceptions are caught per service.
     */
    override fun trackScreen(viewEvent: ViewEvent) {
        if (!configLoaded) {
            logger.debug(PurpleTrackingManagerTrackViewEventClosure(viewEvent))
            pendingTrackingEvents.add(viewEvent)
        } else {
            logger.debug(PurpleTrackingManagerTrackViewEventClosure2(viewEvent))
            logTrackingEvent(PurpleTrackingManagerTrackViewEventClosure3(viewEvent))
            withEnabledTrackingServices {
                try {
                    val trackingServiceConfig = resolveConfig(it.configKey)
                    val viewConfig = trackingServiceConfig.viewConfigs[viewEvent.eventKey]

                    if (viewConfig != null) {
                        val enabled = viewConfig.enabled
                        if (enabled == true ||
                            enabled == null && trackingServiceConfig.viewsEnabledByDefault == true) {
                            it.trackView(viewEvent, viewConfig)
                        }
                    }
                } catch (e: Exception) {
                    logger.warn(e, PurpleTrackingManagerTrackViewEventClosure4x1(viewEvent, it, e))
                }
            }
        }
    }

    /**
     * Follows the same gate as `trackEvent`, using `purchaseConfigs` and
     * `purchasesEnabledByDefault`; exceptions are caught per service.
     */
    override fun trackPurchaseEvent(purchaseEvent: PurchaseEvent) {
        if (!configLoaded) {
            logger.debug(PurpleTrackingManagerTrackPurchaseEventClosure(purchaseEvent))
            pendingTrackingEvents.add(purchaseEvent)
        } else {
            logger.debug(PurpleTrackingManagerTrackPurchaseEventClosure2(purchaseEvent))
            logTrackingEvent(PurpleTrackingManagerTrackPurchaseEventClosure3(purchaseEvent))
            withEnabledTrackingServices {
                try {
                    val trackingServiceConfig = resolveConfig(it.configKey)
                    val purchaseConfig = trackingServiceConfig.purchaseConfigs[purchaseEvent.eventKey]

                    if (purchaseConfig != null) {
                        val enabled = purchaseConfig.enabled
                        if (enabled == true ||
                            enabled == null && trackingServiceConfig.purchasesEnabledByDefault == true) {
                            it.trackPurchase(purchaseEvent, purchaseConfig)
                        }
                    }
                } catch (e: Exception) {
                    logger.warn(e, PurpleTrackingManagerTrackPurchaseEventClosure4x1(purchaseEvent, it, e))
                }
            }
        }
    }

    /**
     * Outside test mode the stored flag is always false, whatever `logging` is passed.
     */
    override fun setDebugLogging(logging: Boolean) {
        val enabled = appConfigurationManager.isTestMode && logging
        persistentDataService.putBoolean("tracking.debug.logging", enabled)
        debugLogging = enabled
    }

    override fun hasTrackingServices(): Boolean {
        return services.isNotEmpty()
    }

    /**
     * Queued separately from Boolean values. Once loaded, a value is sent only to services whose
     * `attributeConfigs` has the key and that enable it explicitly, or through
     * `attributesEnabledByDefault` when `enabled` is null.
     */
    override fun setUserAttribute(key: String, value: String) {
        if (!configLoaded) {
            logger.debug(PurpleTrackingManagerSetUserAttributeClosure(key, value))
            pendingUserAttributes.add(Pair(key, value))
        } else {
            logger.debug(PurpleTrackingManagerSetUserAttributeClosure2(key, value))
            logAttribute(PurpleTrackingManagerSetUserAttributeClosure3(key, value))
            withEnabledTrackingServices {
                try {
                    val trackingServiceConfig = resolveConfig(it.configKey)
                    val attributeConfig = trackingServiceConfig.attributeConfigs[key]

                    if (attributeConfig != null) {
                        val enabled = attributeConfig.enabled
                        if (enabled == true ||
                            enabled == null && trackingServiceConfig.attributesEnabledByDefault == true) {
                            it.setAttribute(key, attributeConfig, value)
                        }
                    }
                } catch (e: Exception) {
                    logger.warn(e, PurpleTrackingManagerSetUserAttributeClosure4x1(key, value, it, e))
                }
            }
        }
    }

    /**
     * Uses the same attribute gate as the String overload, but queues into its own Boolean deque.
     */
    override fun setUserAttribute(key: String, value: Boolean) {
        if (!configLoaded) {
            logger.debug(PurpleTrackingManagerSetUserAttributeClosure5(key, value))
            pendingBooleanAttributes.add(Pair(key, value))
        } else {
            logger.debug(PurpleTrackingManagerSetUserAttributeClosure6(key, value))
            logAttribute(PurpleTrackingManagerSetUserAttributeClosure7(key, value))
            withEnabledTrackingServices {
                try {
                    val trackingServiceConfig = resolveConfig(it.configKey)
                    val attributeConfig = trackingServiceConfig.attributeConfigs[key]

                    if (attributeConfig != null) {
                        val enabled = attributeConfig.enabled
                        if (enabled == true ||
                            enabled == null && trackingServiceConfig.attributesEnabledByDefault == true) {
                            it.setAttribute(key, attributeConfig , value)
                        }
                    }
                } catch (e: Exception) {
                    logger.warn(e, PurpleTrackingManagerSetUserAttributeClosure8x1(key, value, it, e))
                }
            }
        }
    }

    /**
     * Uses the same attribute gate as the setters, so a removal reaches only the services that
     * would also receive the key.
     */
    override fun removeUserAttribute(key: String) {
        if (!configLoaded) {
            logger.debug(PurpleTrackingManagerRemoveUserAttributeClosure(key))
            pendingAttributeRemovals.add(key)
        } else {
            logger.debug(PurpleTrackingManagerRemoveUserAttributeClosure2(key))
            logAttribute(PurpleTrackingManagerRemoveUserAttributeClosure3(key))
            withEnabledTrackingServices {
                try {
                    val trackingServiceConfig = resolveConfig(it.configKey)
                    val attributeConfig = trackingServiceConfig.attributeConfigs[key]

                    if (attributeConfig != null) {
                        val enabled = attributeConfig.enabled
                        if (enabled == true ||
                            enabled == null && trackingServiceConfig.attributesEnabledByDefault == true) {
                            it.removeAttribute(key, attributeConfig)
                        }
                    }
                } catch (e: Exception) {
                    logger.warn(e, PurpleTrackingManagerRemoveUserAttributeClosure4x1(key, it, e))
                }
            }
        }
    }

    /**
     * Drains in fixed groups: events, then String attributes, then Boolean attributes, then
     * removals. Order across groups is not kept. For example, if a key is removed and then set
     * before loading, the replay sets it first and removes it last. Each call goes back through
     * the public methods, which now dispatch because `configLoaded` is true.
     */
    private fun processPendingEvents() {
        while (pendingTrackingEvents.isNotEmpty()) {
            when (val event = pendingTrackingEvents.poll()) {
                is AppEventType -> trackEvent(event)
                is ViewEvent -> trackScreen(event)
                is PurchaseEvent -> trackPurchaseEvent(event)
                // `poll` returns null if another thread empties the deque between the emptiness
                // check and the poll.
                null -> {
                    // Skipping null event
                }

                else -> {
                    // Unsupported event
                    logger.warn(PurpleTrackingManagerProcessPendingEventsClosure(event))
                }
            }
        }

        while (pendingUserAttributes.isNotEmpty()) {
            // A concurrent drain can leave nothing to poll; `continue` then rechecks the loop
            // condition.
            val attribute = pendingUserAttributes.poll() ?: continue
            setUserAttribute(attribute.first, attribute.second)
        }

        while (pendingBooleanAttributes.isNotEmpty()) {
            val booleanAttribute = pendingBooleanAttributes.poll() ?: continue
            setUserAttribute(booleanAttribute.first, booleanAttribute.second)
        }

        while (pendingAttributeRemovals.isNotEmpty()) {
            val removalAttribute = pendingAttributeRemovals.poll() ?: continue
            removeUserAttribute(removalAttribute)
        }
    }

    /**
     * Covers every loaded service, enabled or not. A service whose `vendorId` has no consent
     * status (null) is not notified.
     */
    private fun updateConsentStatus() {
        trackingServices.forEach {
            consentManagementPlatform.getConsentStatus(it.vendorId)?.let(it::onConsentUpdated)
        }
    }

    /**
     * The global preference is checked once per call; each service's own `isEnabled` is checked
     * inside the loop.
     */
    private fun withEnabledTrackingServices(block: (TrackingService) -> Unit) {
        if (!isTrackingEnabled) {
            return
        }
        for (trackingService in services) {
            if (trackingService.isEnabled()) {
                block(trackingService)
            }
        }
    }
}
