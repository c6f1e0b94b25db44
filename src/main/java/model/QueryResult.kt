package model

import com.raltalor.purple.android.catalog.graphql.NonFatalError

/**
 * The [data] a catalog query returned, with the errors that did not prevent it.
 */
data class QueryResult<out D>(
    val data: D,
    val nonFatalErrors: List<NonFatalError> = emptyList(),
)
