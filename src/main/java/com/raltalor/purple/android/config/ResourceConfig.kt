package com.raltalor.purple.android.config

import android.app.Application
import android.os.Build
import com.raltalor.purple.storytellingengine.android.StringIds
import device.DeviceTypes
import device.DeviceUtils
import features.FeatureBoolRes
import kotlinx.coroutines.flow.MutableStateFlow
import locale.LocaleProvider
import metadata.MetadataManager
import app.navigation.AppArrayRes
import app.navigation.AppBoolRes
import app.navigation.AppIntegerRes
import app.navigation.StringResources
import mu.KLogging

class ResourceConfig(
    private val application: Application,
    private val localeProvider: LocaleProvider,
    metadataManager: MetadataManager
) : Config, MetadataManager.MetadataListener {

    companion object : KLogging()

    fun setAppConfig(appConfig: AppConfig?) {
        currentConfig = appConfig
        configFlow.value = appConfig
    }

    val isTestMode: Boolean = getString(StringResources.release_mode).uppercase() == ReleaseMode.TEST.name

    override val appId: String = getString(StringResources.app_id)

    override val appName: String = getString(StringResources.app_name)

    override val appVersion: String = getString(StringResources.app_version)

    override val releaseMode: ReleaseMode = ReleaseMode.valueOf(getString(StringResources.release_mode).uppercase())

    // Tablets read their orientation from a separate resource
    private val screenOrientation: ScreenOrientation = ScreenOrientation.valueOf(
        getString(
            if (DeviceUtils.isTablet(application)) StringResources.screen_orientation_tablet
            else StringResources.screen_orientation_phone
        ).uppercase()
    )

    val settingValues: Array<String> = getStringArray(AppArrayRes.setting_values)

    private val extraSetting: String = getString(StringResources.extra_setting)

    private val additionalSetting: String = getString(StringResources.additional_setting)

    override val managerBaseUrl: String = getString(StringResources.manager_base_url)

    override val storeUrl: String = getString(StringResources.store_url)

    override val webUrl: String = getString(StringResources.web_url)

    override val feedbackUrl: String = getString(StringResources.feedback_url)

    override val appConfig: AppConfig?
        get() = currentConfig

    override val entitlementConfig: EntitlementConfig
        get() = appConfig?.entitlementConfig ?: EntitlementConfig.NoneEntitlement.NONE

    override val hasOAuthEntitlement: Boolean
        get() = appConfig?.entitlementConfig is EntitlementConfig.OAuthEntitlement

    val isAnalyticsEnabled: Boolean = getBoolean(AppBoolRes.analytics_enabled)

    private val isOptionEnabled: Boolean = getBoolean(AppBoolRes.option_enabled)

    val isTrackingEnabled: Boolean = getBoolean(AppBoolRes.tracking_enabled)

    override val isFeatureEnabled: Boolean = getBoolean(AppBoolRes.feature_enabled)

    val isAdsEnabled: Boolean = getBoolean(AppBoolRes.ads_enabled)

    override val isPdfEnabled: Boolean = getBoolean(FeatureBoolRes.pdf_enabled)

    override val isDebugFeatures: Boolean = getBoolean(FeatureBoolRes.debug_features)

    override val isLoggingEnabled: Boolean = getBoolean(AppBoolRes.logging_enabled)

    val integerSetting: Int = getInteger(AppIntegerRes.integer_setting)

    val secondIntegerSetting: Int = getInteger(AppIntegerRes.second_integer_setting)

    val thirdIntegerSetting: Int = getInteger(AppIntegerRes.third_integer_setting)

    val fourthIntegerSetting: Int = getInteger(AppIntegerRes.fourth_integer_setting)

    // Comma-separated list resource
    private val settingList: List<String> = getString(StringResources.setting_list).split(',')

    override val versions: Map<String, String> = run {
        val steVersion = application.getString(StringIds.ste_version)
        val steScmVersion = application.getString(StringIds.ste_scm_version)
        val pkVersion = application.getString(StringResources.pk_version)
        val pkScmVersion = application.getString(StringResources.pk_scm_version)

        mapOf(
            "pk_version" to pkVersion,
            "pk_scm_version" to pkScmVersion,
            "ste_version" to steVersion,
            "ste_scm_version" to steScmVersion
        )
    }

    override val analyticsParams: Map<String, String>
        get() = mapOf(
            "app_id" to appId,
            "app_version" to appVersion,
            "preview_app" to isTestMode.toString(),
            "device_model" to Build.MODEL,
            "device_os" to Build.VERSION.RELEASE,
            "platform" to "android",
            "locale" to localeProvider.get().toString(),
            "manager_base_url" to managerBaseUrl,
            "bundle_id" to application.packageName,
            "deeplink_scheme" to getString(StringResources.deeplink_scheme),
            "purple_version" to application.getString(StringResources.pk_version)
        )

    val isPhone: Boolean = !DeviceTypes.isTablet()

    private var currentConfig: AppConfig? = null

    init {
        metadataManager.addListener(this)
    }

    override val configFlow: MutableStateFlow<AppConfig?> = MutableStateFlow(appConfig)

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
