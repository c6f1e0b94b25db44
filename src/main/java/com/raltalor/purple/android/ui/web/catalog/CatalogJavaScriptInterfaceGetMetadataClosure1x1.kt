package com.raltalor.purple.android.ui.web.catalog

import kotlinx.coroutines.CoroutineScope
import webmodel.MetadataResult

/**
 * Loads the metadata from the catalog.
 *
 * @return A [MetadataResult] containing the metadata loaded from the catalog.
 */
internal class CatalogJavaScriptInterfaceGetMetadataClosure1x1(
    private val catalogJavaScriptInterface: CatalogJavaScriptInterface,
) : suspend (CoroutineScope) -> MetadataResult {

    override suspend fun invoke(scope: CoroutineScope): MetadataResult {
        return catalogJavaScriptInterface.catalogRepository.getMetadata().let { MetadataResult(it.metadata) }
    }
}
