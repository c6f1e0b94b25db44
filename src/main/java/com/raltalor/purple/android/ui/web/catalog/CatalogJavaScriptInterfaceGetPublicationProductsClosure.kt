/*
 * Decodes a JSON string with the shared Gson instance into a publication-products query and runs
 * that query against the catalog repository, returning its result unchanged. The six request
 * fields are passed to the repository by position.
 */
package com.raltalor.purple.android.ui.web.catalog

import com.google.gson.JsonSyntaxException
import com.raltalor.purple.android.ui.web.JavaScriptApiUtilParseAsClosure
import com.raltalor.purple.android.ui.web.gson
import com.raltalor.purple.android.ui.web.logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import webmodel.PublicationProductsRequest

/**
 * Parses a [PublicationProductsRequest] from [json] and loads the matching publication products
 * on the catalog dispatcher.
 *
 * Falls back to a default [PublicationProductsRequest] if [json] cannot be parsed.
 */
internal class CatalogJavaScriptInterfaceGetPublicationProductsClosure(
    private val json: String,
    private val catalogJavaScriptInterface: CatalogJavaScriptInterface,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Gson returns null instead of throwing on blank input, so the elvis fallback covers that
        // case too. Exceptions other than JsonSyntaxException are not caught and reach the caller.
        val request = try {
            gson.fromJson(json, PublicationProductsRequest::class.java)
        } catch (e: JsonSyntaxException) {
            logger.warn(JavaScriptApiUtilParseAsClosure(json, e))
            null
        } ?: PublicationProductsRequest()
        // The repository call runs on the IO dispatcher, and its result becomes this function's
        // return value.
        return withContext(catalogJavaScriptInterface.dispatcher.io) {
            catalogJavaScriptInterface.catalogRepository.getPublicationProducts(
                request.filter,
                request.limit,
                request.sort,
                request.offset,
                request.cursor,
                request.order,
            )
        }
    }
}
