/*
 * Issue item kinds, stored by name, so renaming a constant breaks reading existing rows.
 */
package com.raltalor.purple.android.catalog.db.catalog

enum class CatalogIssueContentType {
    ASSET,
    CONTENT_BUNDLE
}
