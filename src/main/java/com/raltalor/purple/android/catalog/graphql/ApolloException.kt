package com.raltalor.purple.android.catalog.graphql

import com.apollographql.apollo3.api.Error
import java.io.IOException

/**
 * Exception thrown whenever a Apollo request fails.
 *
 * @param errors a list of [Error] objects which contain further information.
 */
class ApolloException(
    private val errors: List<Error>
) : IOException(errors.joinToString(
    transform = { it.message }
)) {

    override fun toString(): String = "ApolloException(errors=$errors)"
}
