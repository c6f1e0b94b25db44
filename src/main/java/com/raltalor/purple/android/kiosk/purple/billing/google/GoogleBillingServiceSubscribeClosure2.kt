/*
 * Builds a text describing a subscribe call from its activity and product id, and does so only
 * when invoked.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import android.app.Activity

internal class GoogleBillingServiceSubscribeClosure2(
    private val activity: Activity,
    private val productId: String
) : () -> Any {
    override fun invoke(): Any = "subscribe[activity=$activity, productId=$productId]"
}
