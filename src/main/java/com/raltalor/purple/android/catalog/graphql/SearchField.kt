package com.raltalor.purple.android.catalog.graphql

/**
 * The SearchField enum reflects the available search fields.
 */
enum class SearchField {
    CONTENT,
    CONTENT_DESCRIPTION,
    CONTENT_NAME,
    CUSTOM_TERMS,
}
