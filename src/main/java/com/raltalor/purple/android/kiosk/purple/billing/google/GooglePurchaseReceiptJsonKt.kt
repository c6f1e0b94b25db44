/*
 * Rebuilds a GooglePurchaseReceipt from a JSON object whose keys are productId, type,
 * purchaseToken, signedData and signature.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType
import org.json.JSONObject

internal fun JSONObject.toGooglePurchaseReceipt(): GooglePurchaseReceipt {
    val productId = getString("productId")
    // Only the two exact type strings are accepted, and any other value throws
    // IllegalArgumentException. A missing key throws JSONException from getString.
    val purchaseType: PurchaseType = when (val type = getString("type")) {
        "SINGLE_PURCHASE" -> PurchaseType.SINGLE_PURCHASE
        "SUBSCRIPTION" -> PurchaseType.SUBSCRIPTION
        else -> throw IllegalArgumentException("Unknown purchase type: $type")
    }
    val purchaseToken = getString("purchaseToken")
    val receiptData = getString("signedData")
    val signature = getString("signature")
    return GooglePurchaseReceipt(productId, purchaseType, purchaseToken, receiptData, signature)
}
