package com.raltalor.purple.android.catalog.graphql

import com.apollographql.apollo3.api.Query

/**
 * Log message: token is NOT refreshed, return original data
 */
class QueryRetryWithEntitlementClosure2x7(private val query: Query<Query.Data>) : () -> String {
    override fun invoke(): String =
        "[${query::class.java.simpleName}][INVALID_ENTITLEMENT_TOKEN] token NOT refreshed, returning original data"
}
