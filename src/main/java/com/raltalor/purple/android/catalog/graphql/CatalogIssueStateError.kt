/*
 * Declares five error kinds, with UNKNOWN as the last constant.
 */
package com.raltalor.purple.android.catalog.graphql

enum class CatalogIssueStateError {
    NETWORK,
    INSUFFICIENT_SPACE,
    PAYMENT_REQUIRED,
    NOT_FOUND,
    UNKNOWN
}
