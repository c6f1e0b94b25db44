/*
 * Supplies the fixed text "restorePurchaseReceipts" each time it is invoked.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

internal object GoogleBillingServiceRestorePurchaseReceiptsClosure : () -> Any {
    override fun invoke(): Any = "restorePurchaseReceipts"
}
