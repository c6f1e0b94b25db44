package com.raltalor.purple.android.cmp

import android.app.Application
import android.content.pm.PackageManager
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.config.KeyValueSource
import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.consent.CMPContext
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import javax.inject.Inject
import locale.LocaleProvider
import mu.KLogging

/**
 * Creates the app's consent management platform. A CMP is declared, like plugins and tracking services, as a
 * manifest meta-data entry whose key is the CMP class and whose value is the CMP base class name; the class is
 * created with the [CMPContext]. An app that declares none gets the [DefaultConsentManagementPlatform] and has no
 * privacy features.
 */
class ConsentManagementPlatformFactory @Inject constructor(
    private val application: Application,
    private val settingsStore: SettingsStore,
    private val dynamicConfigManager: KeyValueSource,
    private val configurationManager: Config,
    private val localeProvider: LocaleProvider,
) {

    companion object : KLogging() {
        private const val CMP_BASE_CLASS_NAME = "com.raltalor.purple.android.consent.ConsentManagementPlatform"
    }

    private val cmpClassName: String? by lazy {
        val metaData = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            .metaData
        metaData?.keySet()?.firstOrNull { metaData.get(it) == CMP_BASE_CLASS_NAME }
    }

    /**
     * Whether the app has a consent management platform, i.e. privacy settings to show.
     */
    fun isPrivacyFeaturesEnabled(): Boolean = cmpClassName != null

    fun create(): ConsentManagementPlatform {
        val cmpContext = CMPContext(application, settingsStore, dynamicConfigManager, configurationManager, localeProvider)
        val className = cmpClassName
        if (className == null) {
            logger.info { "No consent management platform declared" }
            return DefaultConsentManagementPlatform(cmpContext)
        }
        logger.info { "Creating consent management platform $className" }
        return application.classLoader.loadClass(className)
            .asSubclass(ConsentManagementPlatform::class.java)
            .getConstructor(CMPContext::class.java)
            .newInstance(cmpContext)
    }
}
