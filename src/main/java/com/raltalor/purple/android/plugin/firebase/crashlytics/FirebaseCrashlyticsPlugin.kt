package com.raltalor.purple.android.plugin.firebase.crashlytics

import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.annotation.Keep
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.raltalor.purple.android.R
import com.raltalor.purple.android.commons.ktx.plusContext
import com.raltalor.purple.android.commons.ktx.withName
import com.raltalor.purple.android.consent.ConsentStatus
import com.raltalor.purple.android.plugin.PluginContext
import com.raltalor.purple.android.plugin.PurplePlugin
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.plus
import mu.KLogging
/**
 * Plugin to track the crashes in the app.
 *
 * Using this plugin will add Firebase Crashlytics features.
 */
@Keep
class FirebaseCrashlyticsPlugin(pluginContext: PluginContext) :
  PurplePlugin(pluginContext) {

  private val application: Application = pluginContext.application
  private val vendorId: String by lazy { pluginContext.application.getString(R.string.vendor_id) }
  private val supervisorJob: CompletableJob = SupervisorJob()
  private val coroutineScope: CoroutineScope = supervisorJob
    .plusContext(pluginContext.dispatcherProvider.io)
    .withName("FirebaseCrashlyticsPlugin")
  private var firebaseInitialized: Boolean = false
  private var firebaseCrashlyticsConfigured: Boolean = false
  private var firebaseAvailable: Boolean = false

  override val version: String by lazy {
    val pluginVersion = application.getString(R.string.version)
    val pluginBuildVersion = application.getString(R.string.version_build)
    val pluginBoMVersion = application.getString(R.string.boMVersion)
    "$pluginVersion ($pluginBuildVersion) / Firebase BoM $pluginBoMVersion"
  }

  init {
    pluginContext.consentManagementPlatform.consentChanges()
        .onEach { update() }
        .catch { throwable -> logger.error { "Error in consent changes flow: ${throwable.message}" } }
        .debounce(1000)
        .launchIn(coroutineScope + CoroutineName("FirebaseInAppMessagingPluginConsentFlow"))

    update()
  }

  /**
   * Initialize Firebase.
   *
   * This method does nothing if Firebase is not available.
   *
   * @return `true` if Firebase is available, `false` otherwise.
   */
  private fun initializeFirebaseOnce(): Boolean {
    if (!firebaseInitialized) {
      synchronized(this) {
        if (!firebaseInitialized) {
          val context = pluginContext.application

          // 1. check if there are already initialized FirebaseApps using FirebaseApp.getApps(Context)
          // 2. if not, check if a resource is provided in res/values/google-services.xml
          if (FirebaseApp.getApps(context).isEmpty()) {
            // there are no already initialized apps, let's try to initialize FirebaseApp with
            // the data provided in the values/google-services.xml resource
            val firebaseApp = FirebaseApp.initializeApp(context)
            if (firebaseApp != null) {
              // FirebaseApp got automatically initialized from the google-services definitions
              firebaseAvailable = true
            }
          } else {
            // there are already initialized FirebaseApps
            firebaseAvailable = true
          }

          firebaseInitialized = true
        }
      }
    }

    return firebaseAvailable
  }

  /**
   * Configure Firebase Crashlytics.
   *
   * This method will configure Firebase Crashlytics, if enabled, only once.
   *
   * @return `true` if Firebase Crashlytics is enabled, `false` otherwise.
   */
  private fun configureFirebaseAnalytics(): Boolean {
    val firebaseCrashlyticsEnabled = pluginContext.application.resources.getBoolean(R.bool.crashlytics_active_predefined)

    if (!firebaseCrashlyticsConfigured) {
      synchronized(this) {
        if (!firebaseCrashlyticsConfigured) {
          // configure Firebase Crashlytics only if crash analytics is allowed
          if (firebaseCrashlyticsEnabled) {
            val context = pluginContext.application
            val deviceIdManager = pluginContext.deviceIdManager
            val configurationManager = pluginContext.configurationManager
            val deviceId = deviceIdManager.getDeviceId()

            FirebaseCrashlytics.getInstance()
                .apply {
                  isCrashlyticsCollectionEnabled = true
                  setCustomKey("app_id", configurationManager.appId)
                  setCustomKey("app_version", configurationManager.appVersion)
                  setCustomKey("app_mode", configurationManager.releaseMode.name)
                  configurationManager.versions.forEach {
                    setCustomKey(it.key, it.value)
                  }
                  setCustomKey("server", configurationManager.managerBaseUrl)
                  setCustomKey("locale", pluginContext.localeProvider.getLocale().toString())
                  setCustomKey(
                      "android_always_finish_activities",
                      isFinishActivitiesOptionEnabled(context)
                  )
                  setCustomKey("device_id", deviceId)
                  setUserId(deviceId)
                }
          }

          firebaseCrashlyticsConfigured = true
        }
      }
    }

    return firebaseCrashlyticsEnabled
  }

  /**
   * "Do not keep activities" setting status
   */
  private fun isFinishActivitiesOptionEnabled(context: Context) =
    Settings.Global.getInt(context.contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0

  private fun update() {
    if (!initializeFirebaseOnce()) {
      logger.debug { "Firebase not available" }
      return
    }

    if (!configureFirebaseAnalytics()) {
      logger.debug { "Firebase Crashlytics not enabled" }
      FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = false
      return
    }

    val isConsentGranted = when (pluginContext.consentManagementPlatform.getConsentStatus(vendorId)) {
      ConsentStatus.GRANTED -> true
      ConsentStatus.NOT_GRANTED, ConsentStatus.UNKNOWN, null -> false
    }

    logger.debug { "Updating consent for Firebase Crashlytics: $isConsentGranted" }
    FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = isConsentGranted
  }

  companion object : KLogging()
}
