/*
 * Parses a JSON string from the web page into a subscriptions request, falling back to a default
 * request when it can't, then fetches matching subscriptions from the repository on the IO
 * dispatcher and returns them untyped.
 */
package com.raltalor.purple.android.ui.web.catalog

import com.google.gson.JsonSyntaxException
import com.raltalor.purple.android.ui.web.JavaScriptApiUtil
import com.raltalor.purple.android.ui.web.JavaScriptApiUtilParseAsClosure
import jsrequest.SubscriptionsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Handles a JavaScript request of type [SubscriptionsRequest] and loads the matching subscriptions.
 *
 * An unparsable request is logged and replaced by a default request.
 */
internal class CatalogJavaScriptInterfaceGetSubscriptionsClosure(
    private val json: String,
    private val catalogInterface: CatalogJavaScriptInterface,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // A null from Gson and the null from the catch branch both become a default
        // SubscriptionsRequest, so later field reads need no null checks; other exception types
        // still propagate.
        val request = try {
            JavaScriptApiUtil.gson.fromJson(json, SubscriptionsRequest::class.java)
        } catch (e: JsonSyntaxException) {
            JavaScriptApiUtil.logger.warn(
                JavaScriptApiUtilParseAsClosure(
                    json,
                    e,
                ),
            )
            null
        } ?: SubscriptionsRequest()
        // This moves the repository call off the caller's dispatcher, and the closure resumes with
        // its result.
        return withContext(catalogInterface.dispatchers.io) {
            catalogInterface.repository.getSubscriptions(
                request.filter,
                request.sort,
                request.limit,
                request.cursor,
                request.parameters,
            )
        }
    }
}
