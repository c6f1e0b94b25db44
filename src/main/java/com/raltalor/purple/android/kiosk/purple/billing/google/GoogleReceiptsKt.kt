/*
 * Helpers that test a BillingResult for success and turn Play Billing purchases and history
 * records into GooglePurchaseReceipt values. Both sources are converted the same way. The caller
 * supplies the purchase type, since it is not read from the source object.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType

internal fun BillingResult.isSuccess(): Boolean {
    return responseCode == OK
}

internal fun Purchase.toPurchaseReceipt(purchaseType: PurchaseType): GooglePurchaseReceipt {
    // Only the first SKU is kept. A purchase with no SKUs gets an empty product id instead of
    // failing.
    val productId = skus.firstOrNull().orEmpty()
    val receiptData = originalJson
    val signature = signature
    val purchaseToken = purchaseToken
    return GooglePurchaseReceipt(productId, purchaseType, purchaseToken, receiptData, signature)
}

internal fun PurchaseHistoryRecord.toHistoryReceipt(purchaseType: PurchaseType): GooglePurchaseReceipt {
    val productId = skus.firstOrNull().orEmpty()
    val receiptData = originalJson
    val signature = signature
    val purchaseToken = purchaseToken
    return GooglePurchaseReceipt(productId, purchaseType, purchaseToken, receiptData, signature)
}
