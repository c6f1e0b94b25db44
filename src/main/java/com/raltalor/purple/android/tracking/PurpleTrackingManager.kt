package com.raltalor.purple.android.tracking

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.app.CrashReportManager
import com.raltalor.purple.android.commons.ktx.createCoroutineScope
import com.raltalor.purple.android.config.ResourceConfig
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.push.PushManager
import com.raltalor.purple.android.resources.AppResourcesManager
import app.tracking.events.AppEventType
import deviceid.DeviceIdManager
import dispatchers.DispatcherProvider
import errors.ErrorReporter
import mu.KLogging
import persistence.PersistentDataService
import purchaseevents.PurchaseEvent
import app.navigation.RawResources
import viewevents.ViewEvent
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

    companion object : KLogging()

    private val gson by lazy {
        Gson()
    }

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

    private val trackingServices = mutableListOf<TrackingService>()

    private val lifeCycleHelper = ApplicationLifeCycleHelper(application)

    private var trackingConfig = TrackingConfig()

    private var configLoaded = false

    private val pendingTrackingEvents: Deque<TrackingEvent2> = LinkedBlockingDeque()

    private val pendingUserAttributes: Deque<Pair<String, String>> = LinkedBlockingDeque()

    private val pendingBooleanAttributes: Deque<Pair<String, Boolean>> = LinkedBlockingDeque()

    private val pendingAttributeRemovals: Deque<String> = LinkedBlockingDeque()

    private val loadMutex = Mutex(false)

    private val trackingScope = createCoroutineScope(SupervisorJob(), dispatcherProvider.io)

    private var debugLogging = persistentDataService.getBoolean("tracking.debug.logging", false)

    init {
        lifeCycleHelper.addListener(this)
    }

    override fun getTrackingServices(): List<TrackingService> {
        return trackingServices
    }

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

    override suspend fun init() {
        trackingServices.addAll(loadTrackingServices())
        appResourcesManager.addListener(this)
        consentManagementPlatform.consentChanges()
            .onEach { updateConsentStatus() }
            .catch(PurpleTrackingManagerInitClosure3())
            .debounce(1000)
            .launchIn(appCoroutineScope + CoroutineName("TrackingConsentFlow"))
        updateConsentStatus()

        loadTrackingConfig()
    }

    override fun onAppResourcesUpdateSuccess(changed: Boolean) {
        a().e { "App resources updated, reloading tracking config" }
        loadTrackingConfig()
    }

    override fun onError(e: Exception) {
        // Not handled here.
    }

    private fun resolveConfig(configKey: String): TrackingServiceConfig {
        return TrackingServiceConfig.merge(
            trackingConfig.serviceConfigs["default"],
            trackingConfig.serviceConfigs[configKey]
        )
    }

    private suspend fun loadDefaultTrackingConfig(): TrackingConfig = withContext(dispatcherProvider.io) {
        try {
            application.resources.openRawResource(RawResources.tracking_config).use { inputStream ->
                val inputStreamReader = InputStreamReader(inputStream, Charsets.UTF_8)
                val type = TrackingConfig.ServiceConfigsTypeToken().type
                val serviceConfigs = gson.fromJson<Map<String, TrackingServiceConfig>>(inputStreamReader, type)
                TrackingConfig.fromServiceConfigs(serviceConfigs!!)
            }
        } catch (e: JsonParseException) {
            a().b(e, PurpleTrackingManagerLoadDefaultTrackingConfigClosure2x2(e))
            throw RuntimeException(e)
        }
    }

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
                a().b(e, PurpleTrackingManagerLoadDynamicTrackingConfigClosure2x2(e))
                errorReporter.report(ErrorReporter.ErrorEvent("tracking_config.json", e))
                TrackingConfig()
            }
        } else {
            null
        }
    }

    private fun loadTrackingConfig() {
        trackingScope.launch() {
            loadMutex.withLock() {
                try {
                    val loadedDynamicTrackingConfig = loadDynamicTrackingConfig()
                    val loadedDefaultTrackingConfig = loadDefaultTrackingConfig()

                    trackingConfig = loadedDynamicTrackingConfig ?: loadedDefaultTrackingConfig
                    configLoaded = true

                    processPendingEvents()
                } catch (e: Exception) {
                    a().d(e, PurpleTrackingManagerLoadTrackingConfigClosure1x1x1(e))
                }
            }
        }
    }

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
                    a().h(PurpleTrackingManagerLoadTrackingServicesClosure1x1x1(instance))
                    instance
                } catch (e: Exception) {
                    CrashReportManager.logException("Could not create tracking service '$clName': ${e.message}", e)
                    null
                }
            }
        }
    }

    private fun logAttribute(block: () -> Pair<String, Pair<String, String>>) {
        if (debugLogging) {
            val (k, v) = block()
            logTrack("ATTRIBUTE", k, mapOf(v))
        }
    }

    private fun logTrackingEvent(block: () -> TrackingEvent2) {
        if (debugLogging) {
            when (val e = block()) {
                is AppEventType -> logTrack("ACTION", e.key, e.params)
                is ViewEvent -> logTrack("VIEW", e.key, e.params)
                is PurchaseEvent -> logTrack("PURCHASE", e.key, e.params)
            }
        }
    }

    private fun logTrack(tag: String, key: String, params: Map<String, String>) {
        Log.d("TRACK", "[$tag] $key $params")
    }

    override fun trackActionEvent(actionEvent: AppEventType) {
        if (!configLoaded) {
            a().e(PurpleTrackingManagerTrackActionEventClosure(actionEvent))
            pendingTrackingEvents.add(actionEvent)
        } else {
            a().e(PurpleTrackingManagerTrackActionEventClosure2(actionEvent))
            logTrackingEvent(PurpleTrackingManagerTrackActionEventClosure3(actionEvent))
            withEnabledTrackingServices {
                try {
                    val trackingServiceConfig = resolveConfig(it.configKey)
                    val eventConfig = trackingServiceConfig.eventConfigs[actionEvent.key]

                    if (eventConfig != null) {
                        val enabled = eventConfig.enabled
                        if (enabled == true ||
                            enabled == null && trackingServiceConfig.eventsEnabledByDefault == true) {
                            it.trackAction(actionEvent, eventConfig)
                        }
                    }
                } catch (t: Throwable) {
                    a().b(t, PurpleTrackingManagerTrackActionEventClosure4x1(actionEvent, it, t))
                }
            }
        }
    }

    override fun trackViewEvent(viewEvent: ViewEvent) {
        if (!configLoaded) {
            a().e(PurpleTrackingManagerTrackViewEventClosure(viewEvent))
            pendingTrackingEvents.add(viewEvent)
        } else {
            a().e(PurpleTrackingManagerTrackViewEventClosure2(viewEvent))
            logTrackingEvent(PurpleTrackingManagerTrackViewEventClosure3(viewEvent))
            withEnabledTrackingServices {
                try {
                    val trackingServiceConfig = resolveConfig(it.configKey)
                    val viewConfig = trackingServiceConfig.viewConfigs[viewEvent.key]

                    if (viewConfig != null) {
                        val enabled = viewConfig.enabled
                        if (enabled == true ||
                            enabled == null && trackingServiceConfig.viewsEnabledByDefault == true) {
                            it.trackView(viewEvent, viewConfig)
                        }
                    }
                } catch (e: Exception) {
                    a().b(e, PurpleTrackingManagerTrackViewEventClosure4x1(viewEvent, it, e))
                }
            }
        }
    }

    override fun trackPurchaseEvent(purchaseEvent: PurchaseEvent) {
        if (!configLoaded) {
            a().e(PurpleTrackingManagerTrackPurchaseEventClosure(purchaseEvent))
            pendingTrackingEvents.add(purchaseEvent)
        } else {
            a().e(PurpleTrackingManagerTrackPurchaseEventClosure2(purchaseEvent))
            logTrackingEvent(PurpleTrackingManagerTrackPurchaseEventClosure3(purchaseEvent))
            withEnabledTrackingServices {
                try {
                    val trackingServiceConfig = resolveConfig(it.configKey)
                    val purchaseConfig = trackingServiceConfig.purchaseConfigs[purchaseEvent.key]

                    if (purchaseConfig != null) {
                        val enabled = purchaseConfig.enabled
                        if (enabled == true ||
                            enabled == null && trackingServiceConfig.purchasesEnabledByDefault == true) {
                            it.trackPurchase(purchaseEvent, purchaseConfig)
                        }
                    }
                } catch (e: Exception) {
                    a().b(e, PurpleTrackingManagerTrackPurchaseEventClosure4x1(purchaseEvent, it, e))
                }
            }
        }
    }

    override fun setDebugLogging(logging: Boolean) {
        val enabled = appConfigurationManager.isTestMode() && logging
        persistentDataService.putBoolean("tracking.debug.logging", enabled)
        debugLogging = enabled
    }

    override fun hasTrackingServices(): Boolean {
        return getTrackingServices().isNotEmpty()
    }

    override fun setUserAttribute(key: String, value: String) {
        if (!configLoaded) {
            a().e(PurpleTrackingManagerSetUserAttributeClosure(key, value))
            pendingUserAttributes.add(Pair(key, value))
        } else {
            a().e(PurpleTrackingManagerSetUserAttributeClosure2(key, value))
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
                    a().b(e, PurpleTrackingManagerSetUserAttributeClosure4x1(key, value, it, e))
                }
            }
        }
    }

    override fun setUserAttribute(key: String, value: Boolean) {
        if (!configLoaded) {
            a().e(PurpleTrackingManagerSetUserAttributeClosure5(key, value))
            pendingBooleanAttributes.add(Pair(key, value))
        } else {
            a().e(PurpleTrackingManagerSetUserAttributeClosure6(key, value))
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
                    a().b(e, PurpleTrackingManagerSetUserAttributeClosure8x1(key, value, it, e))
                }
            }
        }
    }

    override fun removeUserAttribute(key: String) {
        if (!configLoaded) {
            a().e(PurpleTrackingManagerRemoveUserAttributeClosure(key))
            pendingAttributeRemovals.add(key)
        } else {
            a().e(PurpleTrackingManagerRemoveUserAttributeClosure2(key))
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
                    a().b(e, PurpleTrackingManagerRemoveUserAttributeClosure4x1(key, it, e))
                }
            }
        }
    }

    private fun processPendingEvents() {
        while (pendingTrackingEvents.isNotEmpty()) {
            when (val event = pendingTrackingEvents.poll()) {
                is AppEventType -> trackActionEvent(event)
                is ViewEvent -> trackViewEvent(event)
                is PurchaseEvent -> trackPurchaseEvent(event)
                null -> {
                    // Skipping null event
                }

                else -> {
                    // Unsupported event
                    a().h(PurpleTrackingManagerProcessPendingEventsClosure(event))
                }
            }
        }

        while (pendingUserAttributes.isNotEmpty()) {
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

    private fun updateConsentStatus() {
        trackingServices.forEach {
            it.onConsentUpdated(consentManagementPlatform.getConsentStatus(it.vendorId))
        }
    }

    private fun withEnabledTrackingServices(block: (TrackingService) -> Unit) {
        for (trackingService in getTrackingServices()) {
            if (trackingService.isEnabled()) {
                block(trackingService)
            }
        }
    }
}
