package com.raltalor.purple.android.catalog.graphql

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import model.QueryResult
import mu.KLogger
import mu.KotlinLogging
import outcome.Outcome

internal val logger: KLogger = KotlinLogging.logger {}

internal val mutex = Mutex()

/**
 * Runs this query on [client] with [fetchPolicy]: its data with the errors that came along, or why it failed.
 */
suspend fun Query<Query.Data>.execute(
    client: ApolloClient,
    fetchPolicy: FetchPolicy = FetchPolicy.NetworkOnly,
): Outcome<QueryResult<Query.Data>, Exception> = coroutineScope(QueryExecuteAwaitClosure2(client, this, fetchPolicy))
