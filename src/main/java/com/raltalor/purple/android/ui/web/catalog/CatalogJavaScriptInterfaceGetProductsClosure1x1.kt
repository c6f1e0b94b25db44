package com.raltalor.purple.android.ui.web.catalog

import catalogmodel.ProductItem
import catalogmodel.ProductsResult
import kotlinx.coroutines.CoroutineScope
import webmodel.ProductsRequest

/**
 * Loads a [ProductsResult] for the given [productId] from the catalog.
 *
 * The last list of the result holds only the products that are [ProductItem]s.
 */
internal class CatalogJavaScriptInterfaceGetProductsClosure1x1(
    private val catalogJavaScriptInterface: CatalogJavaScriptInterface,
    private val productId: String,
    private val request: ProductsRequest,
) : suspend (CoroutineScope) -> ProductsResult {

    override suspend fun invoke(scope: CoroutineScope): ProductsResult {
        return catalogJavaScriptInterface.catalogRepository.getProducts(productId, request.filter).let { pagedResult ->
            ProductsResult(
                pagedResult.products,
                pagedResult.productInfos,
                pagedResult.publications,
                pagedResult.products.mapNotNull { it as? ProductItem },
            )
        }
    }
}
