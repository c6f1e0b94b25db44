/*
 * Supplies the fixed text "restorePurchases" each time it is invoked.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

internal object GoogleBillingServiceRestorePurchasesClosure2 : () -> Any {
    override fun invoke(): Any = "restorePurchases"
}
