package com.raltalor.purple.android.catalog.graphql

/**
 * The RedirectType enum reflects the available redirect types.
 */
enum class RedirectType {
    TAXONOMY,
    COLLECTION,
    CONTENT,
    GENERIC,
}
