package com.raltalor.purple.android.catalog.graphql

/**
 * The type of a resource.
 */
enum class ResourceType {
    ASSET,
    CONTENT_BUNDLE,
}
