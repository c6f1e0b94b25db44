/*
 * Two publication types kept in the catalog database: NEWSFEED, NEWSSTAND.
 */
package com.raltalor.purple.android.catalog.db.catalog

enum class CatalogPublicationType {
    NEWSFEED,
    NEWSSTAND,
}
