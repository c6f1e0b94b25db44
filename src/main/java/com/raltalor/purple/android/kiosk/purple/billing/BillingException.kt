/*
 * Exception carrying an optional debug message and a required FailureReason.
 */
package com.raltalor.purple.android.kiosk.purple.billing

class BillingException(private val debugMessage: String? = null, val failureReason: FailureReason) : Exception(debugMessage)
