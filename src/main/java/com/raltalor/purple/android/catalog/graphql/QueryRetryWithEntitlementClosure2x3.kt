package com.raltalor.purple.android.catalog.graphql

import com.apollographql.apollo3.api.Query

/**
 * Log message: token is invalid, trigger OAuth refresh
 */
class QueryRetryWithEntitlementClosure2x3(private val query: Query<Query.Data>) : () -> String {
    override fun invoke(): String = "[${query::class.java.simpleName}][INVALID_ENTITLEMENT_TOKEN] trigger OAuth refresh"
}
