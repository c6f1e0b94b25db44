/*
 * Declares four calendar units in alphabetical order, so ordinal order is not length order.
 */
package com.raltalor.purple.android.catalog.graphql

enum class AppSubscriptionAdditionalBackIssueUnlocksUnit {
    DAY,
    MONTH,
    WEEK,
    YEAR
}
