/*
 * Decodes a JSON string into a publications query and runs it against the catalog repository on
 * the IO dispatcher, returning the repository's result unchanged. The request holds top-level
 * fields plus an optional nested options object, and both sets go to getPublications as separate
 * positional arguments.
 */
package com.raltalor.purple.android.ui.web.catalog

import com.google.gson.JsonSyntaxException
import com.raltalor.purple.android.ui.web.JavaScriptApiUtilParseAsClosure
import com.raltalor.purple.android.ui.web.gson
import com.raltalor.purple.android.ui.web.logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import webmodel.PublicationsRequest

/**
 * Parses a [PublicationsRequest] from [json] and loads the matching publications on the
 * catalog dispatcher.
 *
 * Falls back to a default [PublicationsRequest] if [json] cannot be parsed.
 */
internal class CatalogJavaScriptInterfaceGetPublicationsClosure2(
    private val json: String,
    private val catalogJavaScriptInterface: CatalogJavaScriptInterface,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // As with publication products, a null from Gson on blank input also ends in the default
        // request.
        val request = try {
            gson.fromJson(json, PublicationsRequest::class.java)
        } catch (e: JsonSyntaxException) {
            logger.warn(JavaScriptApiUtilParseAsClosure(json, e))
            null
        } ?: PublicationsRequest()
        // When options is null, each nested argument is passed as null. The top-level filter,
        // limit, cursor and order are sent alongside their option counterparts, not merged with
        // them.
        val options = request.options
        return withContext(catalogJavaScriptInterface.dispatcher.io) {
            catalogJavaScriptInterface.catalogRepository.getPublications(
                request.filter,
                request.criteria,
                request.limit,
                request.cursor,
                request.order,
                request.forceUpdate,
                options?.sort,
                options?.sortKeys,
                options?.limit,
                options?.cursor,
                options?.filter,
            )
        }
    }
}
