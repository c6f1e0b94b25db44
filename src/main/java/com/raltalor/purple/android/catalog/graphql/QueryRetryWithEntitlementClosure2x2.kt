/*
 * Builds, only when invoked, a log tag of the query's runtime class simple name plus
 * INVALID_ENTITLEMENT_TOKEN.
 */
package com.raltalor.purple.android.catalog.graphql

import com.apollographql.apollo3.api.Query

/**
 * Log message: token invalid
 */
class QueryRetryWithEntitlementClosure2x2(private val query: Query<Query.Data>) : () -> String {
    override fun invoke(): String = "[${query::class.java.simpleName}][INVALID_ENTITLEMENT_TOKEN]"
}
