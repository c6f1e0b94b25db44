package com.raltalor.purple.android.cmp

import android.app.Activity
import com.raltalor.purple.android.consent.CMPContext
import com.raltalor.purple.android.consent.ConsentDefaults
import com.raltalor.purple.android.consent.ConsentInfo
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.consent.ConsentScreenEvent
import com.raltalor.purple.android.consent.ConsentStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import mu.KLogging

/**
 * The consent management platform of an app that declares none: the app asks for no consent, so every vendor counts
 * as granted, the consent never changes and there is neither a consent screen nor privacy settings to show.
 */
class DefaultConsentManagementPlatform(cmpContext: CMPContext) : ConsentManagementPlatform(cmpContext) {

    companion object : KLogging()

    override fun getConsentInfo(vendorId: String): ConsentInfo =
        ConsentInfo(vendorId, vendorGrant = true, purposeGrants = emptyMap())

    override fun getConsentStatus(vendorId: String): ConsentStatus = ConsentStatus.GRANTED

    override suspend fun grantConsent(activity: Activity, vendorId: String, purposeIds: List<String>) {
        logger.debug { "Consent for $vendorId is granted without a consent management platform" }
    }

    override fun consentChanges(): Flow<ConsentDefaults> = emptyFlow()

    override fun showConsentScreen(activity: Activity, consentContainer: Int): Flow<ConsentScreenEvent> =
        flowOf(ConsentScreenEvent.Completed)

    override fun showPrivacySettings(activity: Activity, consentContainer: Int): Flow<ConsentScreenEvent> =
        flowOf(ConsentScreenEvent.Completed)
}
