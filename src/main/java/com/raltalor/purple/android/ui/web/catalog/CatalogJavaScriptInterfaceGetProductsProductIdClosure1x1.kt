package com.raltalor.purple.android.ui.web.catalog

/**
 * Provides the message used when no valid productId is given.
 */
internal object CatalogJavaScriptInterfaceGetProductsProductIdClosure1x1 : () -> String {

    override fun invoke(): String {
        return "No valid productId provided"
    }
}
