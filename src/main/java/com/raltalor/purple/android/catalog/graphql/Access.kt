/*
 * Declares three access kinds as constants: free, hidden and purchasable.
 */
package com.raltalor.purple.android.catalog.graphql

enum class Access {
    FREE,
    HIDDEN,
    PURCHASABLE
}
