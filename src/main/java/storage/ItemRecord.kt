package storage

import legacy.AssetItem
import legacy.ContentBundleItem

/**
 * A resource (asset or content bundle) as the older content classes take it.
 */
data class ItemRecord(
    override val id: String,
    override val url: String,
    override val version: Int,
) : AssetItem, ContentBundleItem
