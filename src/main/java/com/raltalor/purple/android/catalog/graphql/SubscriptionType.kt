package com.raltalor.purple.android.catalog.graphql

/**
 * Possible values for subscription type
 */
enum class SubscriptionType {
    FREE,
    AUTORENEWABLE,
    NONAUTORENEWABLE,
}
