package com.raltalor.purple.android.ui.web.catalog

import com.google.gson.JsonSyntaxException
import com.raltalor.purple.android.ui.web.JavaScriptApiUtil
import com.raltalor.purple.android.ui.web.JavaScriptApiUtilParseAsClosure
import jsrequest.TaxonomiesRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Handles a JavaScript request of type [TaxonomiesRequest] and loads the matching taxonomies.
 *
 * An unparsable request is logged and replaced by a default request.
 */
internal class CatalogJavaScriptInterfaceGetTaxonomiesClosure(
    private val json: String,
    private val catalogInterface: CatalogJavaScriptInterface,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val request = try {
            JavaScriptApiUtil.gson.fromJson(json, TaxonomiesRequest::class.java)
        } catch (e: JsonSyntaxException) {
            JavaScriptApiUtil.logger.warn(
                JavaScriptApiUtilParseAsClosure(
                    json,
                    e,
                ),
            )
            null
        } ?: TaxonomiesRequest()
        val options = request.options
        return withContext(catalogInterface.dispatchers.io) {
            // The nested options are optional, so each of their values falls back to null
            catalogInterface.repository.getTaxonomies(
                request.filter,
                request.sort,
                request.limit,
                request.cursor,
                request.parameters,
                request.enabled,
                options?.filter,
                options?.sort,
                options?.limit,
                options?.cursor,
                options?.parameters,
            )
        }
    }
}
