/*
 * Invoked with a coroutine scope it doesn't use, it passes the request's filter, limit and cursor
 * to the repository's `getMenus`. It returns that answer unchanged.
 */
package com.raltalor.purple.android.ui.web.catalog

import kotlinx.coroutines.CoroutineScope
import webmodel.MenusRequest

/**
 * Loads the menus that [request] asks for from the catalog.
 */
internal class CatalogJavaScriptInterfaceGetMenusClosure1x1(
    private val catalogJavaScriptInterface: CatalogJavaScriptInterface,
    private val request: MenusRequest,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        catalogJavaScriptInterface.catalogRepository.getMenus(request.filter, request.limit, request.cursor)
}
