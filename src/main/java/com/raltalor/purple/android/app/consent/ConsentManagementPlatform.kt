/*
 * Abstract contract for a consent provider built around the Application: consent is stored per
 * vendor, read back synchronously, and screen outcomes and consent changes arrive as flows.
 */
package com.raltalor.purple.android.app.consent

import android.app.Application
import androidx.annotation.Keep
import kotlinx.coroutines.flow.Flow

@Keep
abstract class ConsentManagementPlatform(protected val application: Application) {
    abstract suspend fun grantConsent(
        vendorId: String,
        purposeIds: List<String>
    )

    /**
     * Convenience overload that passes an empty purpose list to the abstract grant.
     */
    suspend fun grantConsent(vendorId: String) {
        grantConsent(vendorId, emptyList())
    }

    abstract fun getConsentInfo(vendorId: String): ConsentInfo

    abstract fun getConsentStatus(vendorId: String): ConsentStatus

    abstract fun showConsentScreen(): Flow<ConsentScreenResult>

    abstract fun showPrivacySettings(): Flow<ConsentScreenResult>

    abstract fun consentChanges(): Flow<ConsentChange>
}
