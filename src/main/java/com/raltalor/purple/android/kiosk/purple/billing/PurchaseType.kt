package com.raltalor.purple.android.kiosk.purple.billing

/**
 * Kind of an app-store purchase.
 */
enum class PurchaseType {
    SINGLE_PURCHASE,
    SUBSCRIPTION
}
