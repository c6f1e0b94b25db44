/*
 * Builds, on invoke, a log message that the token was refreshed and the query retried, prefixed by
 * the query class name.
 */
package com.raltalor.purple.android.catalog.graphql

import com.apollographql.apollo3.api.Query

/**
 * Log message: token is refreshed, retry
 */
class QueryRetryWithEntitlementClosure2x5(private val query: Query<Query.Data>) : () -> String {
    override fun invoke(): String =
        "[${query::class.java.simpleName}][INVALID_ENTITLEMENT_TOKEN] token refreshed, retrying query"
}
