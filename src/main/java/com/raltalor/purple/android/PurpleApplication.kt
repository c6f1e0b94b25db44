/*
 * Builds the app-wide Dagger graph and sets up WorkManager. It injects its own fields and
 * registers a three-phase startup sequence with the AppInitializationManager. onCreate must first
 * inject the lateinit fields, because the startup tasks and the worker factory both use them. Most
 * dependencies arrive as Providers and are handed to the tasks as such, so they are not created at
 * injection time.
 */
package com.raltalor.purple.android

import android.app.Application
import androidx.work.Configuration
import androidx.work.DelegatingWorkerFactory
import com.raltalor.purple.android.app.CrashReportManager
import com.raltalor.purple.android.app.purple.kiosk.catalog.CatalogSynchronizationScheduler
import com.raltalor.purple.android.app.purple.kiosk.catalog.CatalogWorkerFactory
import com.raltalor.purple.android.config.PurpleDynamicConfigManager
import com.raltalor.purple.android.config.ResourceConfig
import com.raltalor.purple.android.core.startup.AppInitializationManager
import com.raltalor.purple.android.core.startup.tasks.DownloadAppResources
import com.raltalor.purple.android.core.startup.tasks.InitializeAppStatus
import com.raltalor.purple.android.core.startup.tasks.InitializeDynamicConfigManager
import com.raltalor.purple.android.core.startup.tasks.InitializeTrackingManager
import com.raltalor.purple.android.core.startup.tasks.InitializeWebViewRemoteDebugging
import com.raltalor.purple.android.installreferrer.InstallReferrerService
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.PurpleKioskActionUrlHandler
import com.raltalor.purple.android.plugin.PluginMarker
import com.raltalor.purple.android.push.DefaultFirebaseService
import com.raltalor.purple.android.push.PurplePushListener
import com.raltalor.purple.android.push.PushManager
import com.raltalor.purple.android.rating.RatingManager
import com.raltalor.purple.android.resources.PurpleAppResourcesManager
import com.raltalor.purple.android.status.AppStatusManager
import com.raltalor.purple.android.tracking.TrackingManager
import deviceid.DeviceIdManager
import firebase.FirebaseService
import initialization.addTask
import initialization.initializationPhase
import javax.inject.Inject
import javax.inject.Provider
import com.raltalor.purple.android.lifecycle.AppLifecycleService
import metadata.MetadataManager
import mu.KLogging
import presenter.PresenterManager
import app.startup.tasks.AndroidThreeTenInitTask
import app.startup.tasks.CalligraphyInitTask
import app.startup.tasks.ContentManagerInitTask
import app.startup.tasks.DeviceIdInitTask
import app.startup.tasks.FirebaseMetadataInitTask
import app.startup.tasks.InstallReferrerInitTask
import app.startup.tasks.KioskModuleInitTask
import app.startup.tasks.PresenterModulesInitTask
import app.startup.tasks.PurplePushListenerInitTask
import app.startup.tasks.PushManagerInitTask
import utils.initializeAppContext

/**
 * [Application] for the Purple app.
 */
open class PurpleApplication : Application(), HasPurpleApplicationComponent, Configuration.Provider {

    /**
     * The companion extends KLogging, which supplies the logger used in onCreate and the memory
     * callbacks.
     */
    companion object : KLogging()

    /**
     * This is created lazily on first use. The same instance goes to the Dagger builder and to
     * FirebaseMetadataInitTask.
     */
    private val firebaseService: FirebaseService by lazy { DefaultFirebaseService(this) }

    //region Dagger injected fields
    @Inject
    lateinit var appInitializationManager: AppInitializationManager

    @Inject
    lateinit var configProvider: Provider<ResourceConfig>

    @Inject
    lateinit var dynamicConfigManager: PurpleDynamicConfigManager

    @Inject
    lateinit var sessionProvider: Provider<AppLifecycleService>

    @Inject
    lateinit var installReferrerService: InstallReferrerService

    @Inject
    lateinit var appResourcesManagerProvider: Provider<PurpleAppResourcesManager>

    @Inject
    lateinit var appStatusManagerProvider: Provider<AppStatusManager>

    @Inject
    lateinit var deviceIdManagerProvider: Provider<DeviceIdManager>

    @Inject
    lateinit var metadataManagerProvider: Provider<MetadataManager>

    @Inject
    lateinit var presenterManagerProvider: Provider<PresenterManager>

    @Inject
    lateinit var pushManagerProvider: Provider<PushManager>

    @Inject
    lateinit var trackingManagerProvider: Provider<TrackingManager>

    @Inject
    lateinit var kioskContextProvider: Provider<KioskContext>

    @Inject
    lateinit var purplePushListener: PurplePushListener

    @Inject
    lateinit var kioskActionUrlHandler: PurpleKioskActionUrlHandler

    @Inject
    lateinit var issueContentManagerProvider: Provider<IssueContentManager>

    @Suppress("unused")
    @Inject
    lateinit var ratingManager: RatingManager

    @Inject
    lateinit var pluginManager: PluginMarker

    @Inject
    lateinit var catalogWorkerFactory: CatalogWorkerFactory

    @Inject
    lateinit var catalogSynchronizationScheduler: CatalogSynchronizationScheduler
    //endregion

    override val applicationComponent: ApplicationComponent by lazy {
        // The component is built once, on first access, from this application and the shared
        // firebaseService.
        DaggerApplicationComponent.builder().application(this).firebaseService(firebaseService).build()
    }

    /**
     * This delegating factory is created empty. The catalog worker factory is added to it in
     * onCreate, after injection.
     */
    val workConfiguration = DelegatingWorkerFactory()

    init {
        // This runs when the object is constructed, so CrashReportManager receives the application
        // before onCreate is called.
        CrashReportManager.setApplication(this)
    }

    /**
     * Each read builds a new Configuration, but every one of them wraps the same
     * workConfiguration. Factories added to it later still reach WorkManager.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workConfiguration).build()

    override fun onCreate() {
        super.onCreate()

        // The app context is set up before any other step in onCreate.
        initializeAppContext(this)

        logger.info {
            "Creating purple app with version: ${getString(R.string.appVersionName)} " +
                "(${getString(R.string.appVersionCode)})"
        }

        // Every @Inject field is lateinit. Reading one before this call throws
        // UninitializedPropertyAccessException, so the lines below must stay after it.
        applicationComponent.inject(this)
        // catalogWorkerFactory is only usable after the inject call above. That is why it is
        // attached here rather than where workConfiguration is declared.
        workConfiguration.addFactory(catalogWorkerFactory)
        // There are three named phases: "local", "remote" and "modules". Within each phase, tasks
        // are added in the order written. Provider arguments let a task get its manager instance
        // when it calls get(), instead of receiving a ready-made instance at injection.
        appInitializationManager.setPhases(
            listOf(
                initializationPhase("local") {
                    addTask(InstallReferrerInitTask(installReferrerService))
                    addTask(FirebaseMetadataInitTask(firebaseService, metadataManagerProvider))
                    addTask(ContentManagerInitTask(this@PurpleApplication))
                    addTask(AndroidThreeTenInitTask(this@PurpleApplication))
                    addTask(CalligraphyInitTask)
                    addTask(InitializeWebViewRemoteDebugging(this@PurpleApplication))
                    addTask(DeviceIdInitTask(deviceIdManagerProvider))
                },
                initializationPhase("remote") {
                    addTask(InitializeAppStatus(appStatusManagerProvider))
                    addTask(PushManagerInitTask(pushManagerProvider))
                    addTask(DownloadAppResources(appResourcesManagerProvider))
                    addTask(InitializeDynamicConfigManager(dynamicConfigManager))
                    addTask(KioskModuleInitTask(kioskContextProvider, kioskActionUrlHandler, catalogSynchronizationScheduler, issueContentManagerProvider))
                    addTask(PresenterModulesInitTask(this@PurpleApplication, presenterManagerProvider))
                    addTask(InitializeTrackingManager(trackingManagerProvider))
                },
                initializationPhase("modules") {
                    // PurplePushListenerInitTask gets its own phase, listed after "remote", which
                    // holds PushManagerInitTask. Both tasks use the same pushManagerProvider.
                    addTask(PurplePushListenerInitTask(pushManagerProvider, purplePushListener))
                })

        )
        // start() is called only after setPhases, so the manager already holds the full phase list
        // when it starts.
        appInitializationManager.start()
    }

    //region System callbacks
    override fun onLowMemory() {
        logger.info("onLowMemory")
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        // The trim level is logged through a {} placeholder, and the call is then passed on to the
        // platform implementation.
        logger.info("onTrimMemory[level={}]", level)
        super.onTrimMemory(level)
    }
    //endregion
}
