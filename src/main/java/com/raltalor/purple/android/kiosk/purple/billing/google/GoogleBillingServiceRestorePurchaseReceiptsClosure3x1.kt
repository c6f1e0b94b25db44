/*
 * When invoked, builds a parse-failure message from the input text and the exception's message.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

internal class GoogleBillingServiceRestorePurchaseReceiptsClosure3x1(
    private val input: String,
    private val error: Exception
) : () -> Any {
    override fun invoke(): Any = "Could not parse '$input': ${error.message}"
}
