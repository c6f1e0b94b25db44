package com.raltalor.purple.android.ui.web.consent

import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider

import android.app.Activity
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.consent.ConsentStatus
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.JavaScriptApiUtil
import com.raltalor.purple.android.ui.web.JavascriptApiException

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.collect
import mu.KLogging

class ConsentJavaScriptInterface @AssistedInject constructor(@Assisted webView: WebView, dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(), private val actionUrlManager: ActionUrlManager, private val consentManagementPlatform: ConsentManagementPlatform) : BaseJavaScriptInterface(webView, dispatcherProvider) {

    companion object : KLogging()

    /**
     * Retrieves the current consent status for the given vendor.
     *
     * @param callbackId The callback ID used to identify the consentInfo request
     * @param params     [VendorIdParams] in JSON format, holding the vendor
     */
    @JavascriptInterface
    fun getConsent(callbackId: String, params: String?) {
        scope.executeForResult(callbackId) {
            val vendorIdParams = params?.let { JavaScriptApiUtil.parseAs<VendorIdParams>(it) }
                ?: throw IllegalArgumentException("No valid params provided")

            val vendorId = vendorIdParams.vendorId ?: throw IllegalArgumentException("No vendorId provided")

            val consentInfo = consentManagementPlatform.getConsentInfo(vendorId) ?: throw JavascriptApiException("UNKNOWN_VENDOR", "Vendor unknown")

            ConsentInfoResult(vendorId, consentInfo.vendorGrant, consentInfo.purposeGrants)
        }
    }

    /**
     * Grants the given purposes for the given vendor.
     *
     * @param callbackId The callback ID to identify this request
     * @param params     [GrantConsentParams] in JSON format, holding the vendor
     *                   and purposes to grant
     */
    @JavascriptInterface
    fun grantConsent(callbackId: String, params: String?) {
        scope.executeWithoutResult(callbackId) {
            val grantConsentParams = params?.let { JavaScriptApiUtil.parseAs<GrantConsentParams>(it) }
                ?: throw IllegalArgumentException("No valid params provided")


            val vendorId = grantConsentParams.vendorId
            if (vendorId.isNullOrBlank()) {
                throw IllegalArgumentException("No vendorId provided")
            }

            if (consentManagementPlatform.getConsentStatus(vendorId) == ConsentStatus.UNKNOWN) {
                throw JavascriptApiException("UNKNOWN_VENDOR", "Vendor unknown")
            }

            try {
                consentManagementPlatform.grantConsent(webView.context as Activity, vendorId, grantConsentParams.purposes ?: emptyList())
            } catch (e: UnsupportedOperationException) {
                logger.info { "Tried to grant consent for '$vendorId' but CMP does not support this" }
            }
        }
    }

    /**
     * Opens the privacy manager and completes once the consent changes flow has been collected.
     *
     * @param callbackId The callback ID to identify this request
     */
    @JavascriptInterface
    fun showPrivacyManager(callbackId: String) {
        scope.executeWithoutResult(callbackId) {
            actionUrlManager.handleActionUrl(ActionUrl(Uri.parse("purple://app/consent/privacy_manager/open"), emptyMap()))
            consentManagementPlatform.consentChanges().collect()
        }
    }
}
