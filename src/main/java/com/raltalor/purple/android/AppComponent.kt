/*
 * Supplies the application-wide Dagger bindings. Most methods just bind an interface to an
 * implementation that Dagger constructs, while the rest build objects from the Application, the
 * default shared preferences, the resource config and one another. Methods marked @Singleton yield
 * one instance per component, so the HTTP cache, the bookmark database and the tracking manager
 * each keep a single shared state; unscoped methods run again on every request. Bindings feed each
 * other, for example Application to SharedPreferences to PersistentDataService.
 */
package com.raltalor.purple.android

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.ConnectivityManager
import androidx.preference.PreferenceManager
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.actionurls.ActionUrlMapper
import com.raltalor.purple.android.actionurls.DefaultActionUrlManager
import androidx.room.Room
import app.database.migrations.BookmarksMigration30To31
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase
import com.raltalor.purple.android.bookmarks.BookmarkRepository
import com.raltalor.purple.android.bookmarks.PurpleBookmarkDao
import com.raltalor.purple.android.bookmarks.PurpleBookmarkManager
import com.raltalor.purple.android.bookmarks.PurpleSoftBookmarkManager
import com.raltalor.purple.android.bookmarks.SoftBookmarkManager
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl
import com.raltalor.purple.android.cmp.ConsentManagementPlatformFactory
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.config.KeyValueSource
import com.raltalor.purple.android.config.PurpleDynamicConfigManager
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.config.EntitlementConfig
import com.raltalor.purple.android.config.ResourceConfig
import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.content.manager.AndroidContentManager
import com.raltalor.purple.android.content.manager.ContentUrlProvider
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.api.UrlProvider
import com.raltalor.purple.android.core.PurpleDeviceIdManager
import com.raltalor.purple.android.core.startup.AppInitializationManager
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.entitlement.PurpleEntitlementManager
import com.raltalor.purple.android.entitlement.PurpleUserManager
import com.raltalor.purple.android.entitlement.UserManager
import com.raltalor.purple.android.installreferrer.AndroidInstallReferrerService
import com.raltalor.purple.android.installreferrer.InstallReferrerService
import com.raltalor.purple.android.kiosk.DefaultKioskManager
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.kiosk.PurpleIssueCleanupManager
import com.raltalor.purple.android.kiosk.PurpleIssueContentManager
import com.raltalor.purple.android.kiosk.PurpleKioskContext
import com.raltalor.purple.android.kiosk.purchases.PurchaseManager
import com.raltalor.purple.android.kiosk.purchases.PurpleSubscriptionCodeManager
import com.raltalor.purple.android.kiosk.purchases.SubscriptionCodeManager
import issues.CatalogIssueService
import issues.DownloadableIssueService
import com.raltalor.purple.android.kiosk.purple.billing.google.GoogleBillingService
import com.raltalor.purple.android.lifecycle.AppLifecycleService
import com.raltalor.purple.android.plugin.PluginMarker
import com.raltalor.purple.android.presenter.storytelling.sharing.SharingManager
import com.raltalor.purple.android.plugin.PurplePluginManager
import com.raltalor.purple.android.tracking.PurpleTrackingManager
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.lifecycle.DefaultAppLifecycleService
import com.raltalor.purple.android.menu.MenuViewModel
import com.raltalor.purple.android.menu.PurpleAppMenuManager
import com.raltalor.purple.android.push.PurplePushManager
import com.raltalor.purple.android.push.PushManager
import com.raltalor.purple.android.resources.AppResourcesManager
import com.raltalor.purple.android.resources.PurpleAppResourcesManager
import com.raltalor.purple.android.status.AppStatusManager
import com.raltalor.purple.android.tracking.AppLifeCycleManager
import com.raltalor.purple.android.tracking.ConcurrentNotifier
import com.raltalor.purple.android.tracking.SimpleNotifier
import com.raltalor.purple.android.tracking.UserInteractionManager
import com.raltalor.purple.android.ui.errors.PreviewAppErrorReporter
import dagger.Module
import dagger.Provides
import deviceid.DeviceIdManager
import errorreporting.ErrorReporter
import java.io.File
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import locale.AppLocaleProvider
import okhttp3.Cache
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import locale.LocaleProvider
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.core.Persister
import persistence.AppConfiguration
import persistence.PersistentDataService
import persistence.SharedPreferencesDataService
import retrofit2.Retrofit
import source.ConfigSource

/**
 * The app's services: which class plays each role, and how the ones that need more than their constructor are made.
 *
 * Dagger allows one binding method per name in a module: of the two `provideConfig`, `provideBookmarks` and
 * `provideHttpClient` methods that the committed factories call, the second of each pair is a plain method.
 */
@Module
class AppComponent {

    /**
     * One instance per component, so every caller shares its state.
     */
    @Provides
    @Singleton
    fun provideAppInitializationManager(dispatcherProvider: DispatcherProvider): AppInitializationManager =
        AppInitializationManager(dispatcherProvider)

    /**
     * Gets the mapper bound below and the app's CoroutineScope; as a singleton, every injection
     * point gets the same manager and whatever it holds.
     */
    @Provides
    @Singleton
    fun provideActionUrlManager(application: Application, mapper: ActionUrlMapper, scope: CoroutineScope): ActionUrlManager =
        DefaultActionUrlManager(application, mapper, scope)

    /**
     * The mapper needs the resources manager, which provideAppResources resolves to
     * PurpleAppResourcesManager.
     */
    @Provides
    @Singleton
    fun provideActionUrlMapper(
        resources: AppResourcesManager,
        errorReporter: ErrorReporter,
        dispatcherProvider: DispatcherProvider
    ): ActionUrlMapper = ActionUrlMapper(resources, errorReporter, dispatcherProvider)

    /**
     * Alias bindings like this one hand out whatever Dagger builds for the implementation. They
     * are unscoped here, so they share an instance only if the implementation class is scoped
     * itself.
     */
    @Provides
    fun provideAppLifecycleService(service: DefaultAppLifecycleService): AppLifecycleService = service

    @Provides
    fun provideAppMenu(manager: PurpleAppMenuManager): MenuViewModel = manager

    @Provides
    fun provideAppResources(manager: PurpleAppResourcesManager): AppResourcesManager = manager

    /**
     * Builds a new AssetResourceProvider over the Application on each request.
     */
    @Provides
    fun provideAppService(application: Application): ResourceProvider = AssetResourceProvider(application)

    /**
     * Combines the config, connectivity, stored preferences, the GraphQL catalog repository and
     * the locale into one app-wide status manager.
     */
    @Provides
    @Singleton
    fun provideAppStatusManager(
        application: Application,
        config: ResourceConfig,
        connectivity: ConnectivityService,
        preferences: PersistentDataService,
        catalog: GraphQLCatalogRepository,
        localeProvider: LocaleProvider
    ): AppStatusManager = AppStatusManager(application, config, connectivity, preferences, catalog, localeProvider)

    /**
     * Soft bookmarks live in the default shared preferences from provideSharedPreferences, the
     * same store that PersistentDataService wraps.
     */
    @Provides
    @Singleton
    fun provideBookmarks(sharedPreferences: SharedPreferences): SoftBookmarkManager = PurpleSoftBookmarkManager(sharedPreferences)

    /**
     * Config resolves to the same ResourceConfig object, and EntitlementConfig below is read from
     * it.
     */
    @Provides
    fun provideConfig(config: ResourceConfig): Config = config

    fun provideConfig(configSource: ConfigSource): SettingsStore = configSource

    /**
     * Needs DeviceIdManager, which provideDeviceId resolves to PurpleDeviceIdManager.
     */
    @Provides
    @Singleton
    fun provideConfiguration(
        application: Application,
        preferenceStore: PersistentDataService,
        deviceIdManager: DeviceIdManager
    ): AppConfiguration = AppConfiguration(application, preferenceStore, deviceIdManager)

    /**
     * Wraps the platform ConnectivityManager from provideConnectivityManager and is kept as one
     * instance.
     */
    @Provides
    @Singleton
    fun provideConnectivityMonitor(manager: ConnectivityManager, application: Application): ConnectivityService =
        ConnectivityServiceImpl(application, manager)

    @Provides
    fun provideDeviceId(manager: PurpleDeviceIdManager): DeviceIdManager = manager

    @Provides
    fun provideEntitlementManager(manager: PurpleEntitlementManager): EntitlementManager = manager

    /**
     * Not scoped, so config.entitlementConfig is read again on each injection.
     */
    @Provides
    fun provideEntitlementConfig(config: Config): EntitlementConfig = config.entitlementConfig

    @Provides
    fun provideEntitlement(userManager: PurpleUserManager): UserManager = userManager

    @Provides
    fun providePushManager(purplePushManager: PurplePushManager): PushManager = purplePushManager

    /**
     * One Persister is shared by every user of the XML Serializer.
     */
    @Provides
    @Singleton
    fun provideSerializer(): Serializer = Persister()

    /**
     * Built only from the shared preferences, and handed to every caller as the same object.
     */
    @Provides
    @Singleton
    fun provideSettingsStore(resources: Resources, sharedPreferences: SharedPreferences): PersistentDataService =
        SharedPreferencesDataService(sharedPreferences)

    /**
     * Returns the application's default preferences file. The platform hands back one cached
     * SharedPreferences object per file name, so these unscoped calls still share it.
     */
    @Provides
    fun provideSharedPreferences(application: Application): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * Hands out the object that AndroidContentManager.getInstance returns, the same call
     * ContentManagerInitTask makes before initialize.
     */
    @Provides
    fun provideStartupTask(application: Application): ContentManager = AndroidContentManager.getInstance(application)

    @Provides
    fun provideTracker(trackerSource: ConcurrentNotifier): UserInteractionManager = trackerSource

    @Provides
    fun provideTrackingService(tracker: SimpleNotifier): AppLifeCycleManager = tracker

    @Provides
    fun provideResources(application: Application): Resources = application.resources

    @Provides
    fun provideConnectivityManager(application: Application): ConnectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Provides
    fun provideLocaleProvider(application: Application): LocaleProvider = AppLocaleProvider(application)

    @Provides
    fun provideInstallReferrerService(service: AndroidInstallReferrerService): InstallReferrerService = service

    /**
     * Creates a disk cache of 10 × 1024 × 1024 = 10,485,760 bytes in the http folder of the cache
     * directory. Being a singleton keeps a single OkHttp Cache on that directory.
     */
    @Provides
    @Singleton
    fun provideHttpClient(application: Application): OkHttpClient =
        OkHttpClient.Builder().cache(Cache(File(application.cacheDir, "http"), HTTP_CACHE_SIZE)).build()

    /**
     * toHttpUrl throws IllegalArgumentException when managerBaseUrl is not a valid http or https
     * URL.
     */
    fun provideHttpClient(config: ResourceConfig): HttpUrl = config.managerBaseUrl.toHttpUrl()

    /**
     * Unscoped, so each request builds a new Retrofit; Retrofit rejects a base URL whose path does
     * not end in a slash.
     */
    @Provides
    fun provideRetrofit(okHttpClient: Call.Factory, httpUrl: HttpUrl): Retrofit =
        Retrofit.Builder().callFactory(okHttpClient).baseUrl(httpUrl).build()

    /**
     * The factory's create runs once, and every user shares the resulting platform.
     */
    @Provides
    @Singleton
    fun provideConsentPlatform(factory: ConsentManagementPlatformFactory): ConsentManagementPlatform = factory.create()

    @Provides
    fun provideKeyValueSource(manager: PurpleDynamicConfigManager): KeyValueSource = manager

    @Provides
    fun providePurchaseManager(service: GoogleBillingService): PurchaseManager = service

    /**
     * Thirteen dependencies are passed by position, in the order that the PurpleTrackingManager
     * constructor takes them.
     */
    @Provides
    @Singleton
    fun provideTrackingManager(
        application: Application,
        resources: AppResourcesManager,
        config: ResourceConfig,
        actionUrlManager: ActionUrlManager,
        deviceIdManager: DeviceIdManager,
        pushManager: PushManager,
        errorReporter: ErrorReporter,
        consentManagementPlatform: ConsentManagementPlatform,
        userInteractionManager: UserInteractionManager,
        appLifeCycleManager: AppLifeCycleManager,
        dispatcherProvider: DispatcherProvider,
        coroutineScope: CoroutineScope,
        persistentDataService: PersistentDataService
    ): TrackingManager = PurpleTrackingManager(
        application, resources, config, actionUrlManager, deviceIdManager, pushManager, errorReporter,
        consentManagementPlatform, userInteractionManager, appLifeCycleManager, dispatcherProvider, coroutineScope,
        persistentDataService
    )

    /**
     * Every dependency except the Application arrives as a Provider, so none is created until the
     * plugin manager calls get on it.
     */
    @Provides
    @Singleton
    fun providePlugin(
        application: Application,
        consentManagementPlatform: Provider<ConsentManagementPlatform>,
        deviceIdManager: Provider<DeviceIdManager>,
        config: Provider<Config>,
        appLifecycleService: Provider<AppLifecycleService>,
        dispatcherProvider: Provider<DispatcherProvider>,
        coroutineScope: Provider<CoroutineScope>,
        localeProvider: Provider<LocaleProvider>
    ): PluginMarker = PurplePluginManager(
        application, consentManagementPlatform, deviceIdManager, config, appLifecycleService, dispatcherProvider,
        coroutineScope, localeProvider
    )

    /**
     * Gets both the resource Config and the KeyValueSource, which provideKeyValueSource resolves
     * to PurpleDynamicConfigManager.
     */
    @Provides
    @Singleton
    fun provideSharingManager(configA: Config, configB: KeyValueSource): SharingManager = SharingManager(configA, configB)

    fun provideBookmarks(manager: PurpleBookmarkManager): BookmarkRepository = manager

    /**
     * This is the binding Dagger uses for BookmarkRepository.
     */
    @Provides
    fun provideBookmarkRepository(manager: PurpleBookmarkManager): BookmarkRepository = manager

    /**
     * Opens bookmarks.db with the migration from schema version 30 to 31. As a singleton it keeps
     * one RoomDatabase for the file; Room refuses to open a database whose version has no
     * migration path.
     */
    @Provides
    @Singleton
    fun provideBookmarkDatabase(application: Application): BookmarkDatabase =
        Room.databaseBuilder(application, BookmarkDatabase::class.java, "bookmarks.db")
            .addMigrations(BookmarksMigration30To31)
            .build()

    /**
     * Each request asks the single database for its DAO.
     */
    @Provides
    fun provideBookmarkDao(database: BookmarkDatabase): PurpleBookmarkDao = database.bookmarkDao()

    /**
     * Issues to download are served by CatalogIssueService.
     */
    @Provides
    fun provideDownloadableIssueService(service: CatalogIssueService): DownloadableIssueService = service

    @Provides
    fun provideSubscriptionCodeManager(manager: PurpleSubscriptionCodeManager): SubscriptionCodeManager = manager

    @Provides
    fun provideContext(application: Application): Context = application

    @Provides
    fun provideKioskContext(kioskContext: PurpleKioskContext): KioskContext = kioskContext

    @Provides
    fun provideIssueContentManager(manager: PurpleIssueContentManager): IssueContentManager = manager

    @Provides
    fun provideIssueCleanupManager(manager: PurpleIssueCleanupManager): IssueCleanupManager = manager

    @Provides
    fun provideKioskManager(manager: DefaultKioskManager): KioskManager = manager

    @Provides
    fun provideUrlProvider(provider: ContentUrlProvider): UrlProvider = provider

    /**
     * One PreviewAppErrorReporter serves the whole app; the action url mapper and the tracking
     * manager get it too.
     */
    @Provides
    @Singleton
    fun provideErrorReporter(): ErrorReporter = PreviewAppErrorReporter()

    private companion object {
        const val HTTP_CACHE_SIZE = 10L * 1024 * 1024
    }
}
