/*
 * Builds, on invoke, a log message for an invalid entitlement token with no refresh token, saying
 * login verification is triggered and original data returned.
 */
package com.raltalor.purple.android.catalog.graphql

import com.apollographql.apollo3.api.Query

/**
 * Log message: Invalid token, no refresh token
 */
class QueryRetryWithEntitlementClosure2x8(private val query: Query<Query.Data>) : () -> String {
    override fun invoke(): String =
        "[${query::class.java.simpleName}][INVALID_ENTITLEMENT_TOKEN] NO refreshToken available, trigger verifyLogin and returning original data"
}
