package com.raltalor.purple.android.catalog.db.catalog

/**
 * Appearance of a publication's table of contents.
 * IMPORTANT: Values are stored by name, so the names must not be changed.
 */
enum class CatalogPublicationTocStyle {
    SMALL,
    LARGE
}
