/*
 * Reads the app's configuration once from bundled Android resources when the singleton is
 * constructed, and adds the remote AppConfig later through setAppConfig. The entitlement getters
 * derive their values from that remote config and fall back to no entitlement while it is absent.
 * configFlow publishes each value passed to setAppConfig. As a metadata listener, the class
 * registers itself during construction and supplies app, device and locale details. Kotlin runs
 * property initializers and init blocks in declaration order, so a field must be declared above
 * any initializer that reads it.
 */
package com.raltalor.purple.android.config

import javax.inject.Singleton
import javax.inject.Inject
import android.app.Application
import android.os.Build
import com.raltalor.purple.android.R
import com.raltalor.purple.android.ui.DeviceUtils
import kotlinx.coroutines.flow.MutableStateFlow
import locale.LocaleProvider
import metadata.MetadataManager
import mu.KLogging

@Singleton
class ResourceConfig @Inject constructor(
    private val application: Application,
    private val localeProvider: LocaleProvider,
    metadataManager: MetadataManager
) : Config, MetadataManager.MetadataListener {

    companion object : KLogging()

    /**
     * Sets the backing field and the flow together, so the appConfig getters and flow collectors
     * see the same value. Passing null clears both.
     */
    fun setAppConfig(appConfig: AppConfig?) {
        currentConfig = appConfig
        configFlow.value = appConfig
    }

    /**
     * Upper-cases before comparing, so "test" matches ReleaseMode.TEST. Any other value gives
     * false.
     */
    val isTestMode: Boolean = getString(R.string.release_mode).uppercase() == ReleaseMode.TEST.name

    override val appId: String = getString(R.string.app_id)

    override val appName: String = getString(R.string.app_name)

    override val appVersion: String = getString(R.string.app_version)

    /**
     * valueOf throws IllegalArgumentException during construction if the upper-cased resource
     * names no ReleaseMode constant.
     */
    override val releaseMode: ReleaseMode = ReleaseMode.valueOf(getString(R.string.release_mode).uppercase())

    // Tablets read their orientation from a separate resource
    private val screenOrientation: ScreenOrientation = ScreenOrientation.valueOf(
        getString(
            if (DeviceUtils.isTablet(application)) R.string.screen_orientation_tablet
            else R.string.screen_orientation_phone
        ).uppercase()
    )

    val settingValues: Array<String> = getStringArray(R.array.setting_values)

    private val extraSetting: String = getString(R.string.extra_setting)

    private val additionalSetting: String = getString(R.string.additional_setting)

    override val managerBaseUrl: String = getString(R.string.manager_base_url)

    override val storeUrl: String = getString(R.string.store_url)

    override val webUrl: String = getString(R.string.web_url)

    override val feedbackUrl: String = getString(R.string.feedback_url)

    override val appConfig: AppConfig?
        get() = currentConfig

    override val entitlementConfig: EntitlementConfig
        get() = appConfig?.entitlementConfig ?: EntitlementConfig.NoneEntitlement.NONE

    override val hasOAuthEntitlement: Boolean
        get() = appConfig?.entitlementConfig is EntitlementConfig.OAuthEntitlement

    val isAnalyticsEnabled: Boolean = getBoolean(R.bool.analytics_enabled)

    private val isOptionEnabled: Boolean = getBoolean(R.bool.option_enabled)

    val isTrackingEnabled: Boolean = getBoolean(R.bool.tracking_enabled)

    override val isFeatureEnabled: Boolean = getBoolean(R.bool.feature_enabled)

    val isAdsEnabled: Boolean = getBoolean(R.bool.ads_enabled)

    override val isPdfEnabled: Boolean = getBoolean(R.bool.pdf_enabled)

    override val isPushEnabled: Boolean = getBoolean(R.bool.push_enabled)

    override val isDebugFeatures: Boolean = getBoolean(R.bool.debug_features)

    override val isLoggingEnabled: Boolean = getBoolean(R.bool.logging_enabled)

    val integerSetting: Int = getInteger(R.integer.integer_setting)

    val secondIntegerSetting: Int = getInteger(R.integer.second_integer_setting)

    val thirdIntegerSetting: Int = getInteger(R.integer.third_integer_setting)

    val fourthIntegerSetting: Int = getInteger(R.integer.fourth_integer_setting)

    // Comma-separated list resource
    private val settingList: List<String> = getString(R.string.setting_list).split(',')

    /**
     * Reads the four version resources through application directly, and keys the map by the
     * resource names.
     */
    override val versions: Map<String, String> = run {
        val steVersion = application.getString(R.string.ste_version)
        val steScmVersion = application.getString(R.string.ste_scm_version)
        val pkVersion = application.getString(R.string.pk_version)
        val pkScmVersion = application.getString(R.string.pk_scm_version)

        mapOf(
            "pk_version" to pkVersion,
            "pk_scm_version" to pkScmVersion,
            "ste_version" to steVersion,
            "ste_scm_version" to steScmVersion
        )
    }

    /**
     * The map is rebuilt on every call, so the locale reflects the provider at call time.
     * preview_app carries isTestMode as "true" or "false".
     */
    override fun getMetadata(): Map<String, String?> =
        mapOf(
            "app_id" to appId,
            "app_version" to appVersion,
            "preview_app" to isTestMode.toString(),
            "device_model" to Build.MODEL,
            "device_os" to Build.VERSION.RELEASE,
            "platform" to "android",
            "locale" to localeProvider.getLocale().toString(),
            "manager_base_url" to managerBaseUrl,
            "bundle_id" to application.packageName,
            "deeplink_scheme" to getString(R.string.deeplink_scheme),
            "purple_version" to application.getString(R.string.pk_version)
        )

    /**
     * Computed once at construction as the inverse of the same tablet check that chooses the
     * screen orientation resource.
     */
    val isPhone: Boolean = !DeviceUtils.isTablet(application)

    /**
     * Must be declared before configFlow, whose initializer reads it through appConfig and so
     * starts from null.
     */
    private var currentConfig: AppConfig? = null

    init {
        // This runs before configFlow is initialized. Every field that getMetadata reads is
        // already set by this point, so a callback during registration still finds its values.
        metadataManager.addListener(this)
    }

    /**
     * Holds null until setAppConfig pushes a value.
     */
    override val configFlow: MutableStateFlow<AppConfig?> = MutableStateFlow(appConfig)

    /**
     * Resources getters throw Resources.NotFoundException when an id has no matching resource.
     */
    private fun getString(resId: Int): String {
        return application.resources.getString(resId)
    }

    private fun getStringArray(resId: Int): Array<String> {
        return application.resources.getStringArray(resId)
    }

    private fun getBoolean(resId: Int): Boolean {
        return application.resources.getBoolean(resId)
    }

    private fun getInteger(resId: Int): Int {
        return application.resources.getInteger(resId)
    }
}
