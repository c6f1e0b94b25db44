/*
 * Converts a failed Play Billing result into the app's BillingException, collapsing the library's
 * many response codes into the smaller FailureReason set. Callers must check for success first,
 * because a result with code OK is rejected instead of being converted.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
import com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_TIMEOUT
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
import com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED
import com.android.billingclient.api.BillingResult
import com.raltalor.purple.android.kiosk.purple.billing.BillingException
import com.raltalor.purple.android.kiosk.purple.billing.FailureReason

internal fun BillingResult.toBillingException(): BillingException {
    // Precondition: only failures may be converted. An OK result throws IllegalArgumentException
    // and yields no exception object.
    if (responseCode == OK) {
        throw IllegalArgumentException("Billing result was successful")
    } else {
        val failureReason = when (responseCode) {
            BILLING_UNAVAILABLE -> FailureReason.BILLING_UNAVAILABLE
            ERROR -> FailureReason.UNKNOWN
            // Service outages, timeouts and disconnections all map to BILLING_UNAVAILABLE, so
            // callers cannot tell them apart by reason alone.
            SERVICE_UNAVAILABLE -> FailureReason.BILLING_UNAVAILABLE
            SERVICE_TIMEOUT -> FailureReason.BILLING_UNAVAILABLE

            SERVICE_DISCONNECTED -> FailureReason.BILLING_UNAVAILABLE
            FEATURE_NOT_SUPPORTED -> FailureReason.UNSUPPORTED

            USER_CANCELED -> FailureReason.CANCELLED
            ITEM_ALREADY_OWNED -> FailureReason.ITEM_ALREADY_OWNED
            ITEM_NOT_OWNED -> FailureReason.ITEM_NOT_OWNED
            // ITEM_UNAVAILABLE becomes UNKNOWN_PRODUCT. ERROR and every code not listed here fall
            // back to UNKNOWN.
            ITEM_UNAVAILABLE -> FailureReason.UNKNOWN_PRODUCT
            DEVELOPER_ERROR -> FailureReason.DEVELOPER_ERROR

            else -> FailureReason.UNKNOWN
        }
        // The message uses the library's debug text and falls back to the reason name only when
        // that text is blank. For example, USER_CANCELED with an empty debug message gives
        // "CANCELLED (Code 1)".
        return BillingException("${debugMessage.ifBlank { failureReason.name }} (Code ${responseCode})", failureReason)
    }
}
