/*
 * Runs one Apollo query under a fixed fetch policy as a suspendable function value and turns the
 * result into an Outcome. Thrown network and HTTP failures become NetworkException, and other
 * exceptions pass through unchanged. A response without data fails, while data returned alongside
 * errors still succeeds and keeps the coded errors as non-fatal.
 */
package com.raltalor.purple.android.catalog.graphql

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.raltalor.purple.android.commons.network.NetworkException
import kotlinx.coroutines.CoroutineScope
import model.QueryResult
import outcome.Failure
import outcome.Outcome
import outcome.Success

/**
 * Executes the query with the given fetch policy and maps the response to an outcome.
 */
class QueryExecuteAwaitClosure2(
    private val client: ApolloClient,
    private val query: Query<Query.Data>,
    private val fetchPolicy: FetchPolicy,
) : suspend (CoroutineScope) -> Outcome<QueryResult<Query.Data>, Exception> {

    override suspend fun invoke(scope: CoroutineScope): Outcome<QueryResult<Query.Data>, Exception> {
        val response = try {
            client
                .query(query)
                .fetchPolicy(fetchPolicy)
                .execute()
        } catch (exception: ApolloNetworkException) {
            // The Apollo exception itself becomes the cause when it carries none, so the original
            // failure stays reachable.
            return Failure(
                NetworkException(exception.message, exception.cause ?: exception),
            )
        } catch (exception: ApolloHttpException) {
            return Failure(
                NetworkException(exception.message, exception.cause ?: exception),
            )
        } catch (exception: ApolloException) {
            // The two subclasses above must be caught before ApolloException, since they extend it
            // and would otherwise end up here without the NetworkException wrapping.
            return Failure(exception)
        } catch (exception: Exception) {
            return Failure(exception)
        }

        // A null error list is treated as empty, so the checks below need no null handling.
        val errors = response.errors ?: emptyList()

        return when (val responseData = response.data) {
            null -> if (errors.isNotEmpty()) {
                // Messages are joined with the default comma-space separator, so errors "A" and
                // "B" give "A, B".
                Failure(ApolloException(errors.joinToString { it.message }))
            } else {
                Failure(ApolloException("No data returned"))
            }

            else -> {
                // Gather non-fatal errors that carry an error code
                val nonFatalErrors = errors
                    .mapNotNull { error ->
                        error.extensions?.get("code")?.toString()
                            ?.takeUnless { it.isBlank() }
                            ?.let {
                                // Errors whose code extension is missing or blank are dropped;
                                // code 42 becomes NonFatalError("42", message) through toString.
                                NonFatalError(it, error.message)
                            }
                    }
                Success(QueryResult(responseData, nonFatalErrors))
            }
        }
    }
}
