package com.raltalor.purple.android.ui.web.catalog

import com.google.gson.JsonSyntaxException
import com.raltalor.purple.android.ui.web.JavaScriptApiUtilParseAsClosure
import com.raltalor.purple.android.ui.web.gson
import com.raltalor.purple.android.ui.web.logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import webmodel.MenusRequest

/**
 * Parses a [MenusRequest] from [json] and loads the menus on the catalog dispatcher.
 *
 * Falls back to a default [MenusRequest] if [json] cannot be parsed.
 */
internal class CatalogJavaScriptInterfaceGetMenusClosure(
    private val json: String,
    private val catalogJavaScriptInterface: CatalogJavaScriptInterface,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val request = try {
            gson.fromJson(json, MenusRequest::class.java)
        } catch (e: JsonSyntaxException) {
            logger.warn(JavaScriptApiUtilParseAsClosure(json, e))
            null
        } ?: MenusRequest()
        return withContext(
            catalogJavaScriptInterface.dispatcher.io,
            CatalogJavaScriptInterfaceGetMenusClosure1x1(catalogJavaScriptInterface, request),
        )
    }
}
