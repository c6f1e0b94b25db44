package com.raltalor.purple.android.catalog.graphql

/**
 * An error of a GraphQL response that came with data: its error [code] (extension `code`) and [message].
 */
data class NonFatalError(
    val code: String,
    val message: String,
)
