package com.raltalor.purple.android.consent

import android.app.Activity
import android.webkit.WebView

import androidx.annotation.Keep

import kotlinx.coroutines.flow.Flow

@Keep
public abstract class ConsentManagementPlatform(protected val cmpContext: CMPContext) {

    public fun loadLanguage(configKey: String): String {
        return cmpContext.dynamicConfigManager.getValue(configKey) ?: cmpContext.localeProvider.getLocale().language
    }

    public abstract fun getConsentInfo(vendorId: String): ConsentInfo

    public abstract fun getConsentStatus(vendorId: String): ConsentStatus?

    public open fun initWebView(webView: WebView) {
    }

    /**
     * Grants the specified consent to a specified vendor.
     *
     * @param activity The current activity associated with the context where a consent screen
     * might be shown.
     * @param vendorId The unique identifier for the vendor.
     * @param purposeIds A list of purpose identifiers for which the consent is being granted.
     */
    public abstract suspend fun grantConsent(
        activity: Activity,
        vendorId: String,
        purposeIds: List<String>
    )

    public abstract fun consentChanges(): Flow<ConsentDefaults>

    public abstract fun showConsentScreen(
        activity: Activity,
        consentContainer: Int
    ): Flow<ConsentScreenEvent>

    public abstract fun showPrivacySettings(
        activity: Activity,
        consentContainer: Int
    ): Flow<ConsentScreenEvent>
}
