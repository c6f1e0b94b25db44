package com.raltalor.purple.android.catalog.graphql

/**
 * Possible values for subscription billing period
 */
enum class SubscriptionDuration {
    /**
     * Declared shortest to longest, so ordinal and compareTo follow period length.
     */
    SEVEN_DAYS,
    ONE_MONTH,
    TWO_MONTHS,
    THREE_MONTHS,
    SIX_MONTHS,
    ONE_YEAR,
}
