/*
 * Turns a JSON string from the web page into a redirects request and runs the repository lookup
 * for it on the catalog interface's IO dispatcher, returning the result untyped to whoever invokes
 * the closure.
 */
package com.raltalor.purple.android.ui.web.catalog

import com.google.gson.JsonSyntaxException
import com.raltalor.purple.android.ui.web.JavaScriptApiUtil
import com.raltalor.purple.android.ui.web.JavaScriptApiUtilParseAsClosure
import jsrequest.RedirectsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Handles a JavaScript request of type [RedirectsRequest] and loads the matching redirects.
 *
 * An unparsable request is logged and replaced by a default request.
 */
internal class CatalogJavaScriptInterfaceGetRedirectsClosure(
    private val json: String,
    private val catalogInterface: CatalogJavaScriptInterface,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Only JsonSyntaxException is caught here, and the elvis below also covers a null result
        // from Gson, so request is never null afterwards.
        val request = try {
            JavaScriptApiUtil.gson.fromJson(json, RedirectsRequest::class.java)
        } catch (e: JsonSyntaxException) {
            JavaScriptApiUtil.logger.warn(
                JavaScriptApiUtilParseAsClosure(
                    json,
                    e,
                ),
            )
            null
        } ?: RedirectsRequest()
        // The repository call runs on the IO dispatcher, and invoke suspends until it finishes and
        // then returns its value.
        return withContext(catalogInterface.dispatchers.io) {
            catalogInterface.repository.getRedirects(
                request.filter,
                request.limit,
                request.cursor,
                request.parameters,
            )
        }
    }
}
