/*
 * Adapts Room issue rows to legacy item lists. Each extension keeps only the rows of one
 * CatalogIssueContentType and copies their id, url and version into an ItemRecord, which is used
 * as both AssetItem and ContentBundleItem. The input order is kept.
 */
package com.raltalor.purple.android.catalog.db.catalog

import legacy.AssetItem
import legacy.ContentBundleItem
import storage.IssueAsset
import storage.ItemRecord
import storage.PostAsset

fun List<IssueAsset>.assets(): List<AssetItem> {
    return asSequence()
        .filter { it.contentType == CatalogIssueContentType.ASSET }
        .map { ItemRecord(it.id, it.url, it.version) }
        .toList()
}

fun List<IssueAsset>.contentBundles(): List<ContentBundleItem> {
    return asSequence()
        .filter { it.contentType == CatalogIssueContentType.CONTENT_BUNDLE }
        .map { ItemRecord(it.id, it.url, it.version) }
        .toList()
}

/**
 * Post rows get the same ASSET filter, so post rows marked CONTENT_BUNDLE are left out.
 */
fun List<PostAsset>.postAssets(): List<AssetItem> {
    return asSequence()
        .filter { it.contentType == CatalogIssueContentType.ASSET }
        .map { ItemRecord(it.id, it.url, it.version) }
        .toList()
}
