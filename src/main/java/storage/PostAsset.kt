package storage

import com.raltalor.purple.android.catalog.db.catalog.CatalogIssueContentType

/**
 * A resource of a post: an asset or a content bundle.
 */
data class PostAsset(
    val id: String,
    val url: String,
    val version: Int,
    val contentType: CatalogIssueContentType,
)
