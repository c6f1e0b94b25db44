/*
 * Tells a single purchase apart from a subscription purchase, with no further data on either kind.
 */
package com.raltalor.purple.android.kiosk.purple.model.network

enum class PurchaseType {
    SINGLE,
    SUBSCRIPTION
}
