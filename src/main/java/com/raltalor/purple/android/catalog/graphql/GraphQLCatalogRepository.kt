/*
 * Talks to the catalog GraphQL endpoint in two ways. fetchAppConfigState and fetchIssue post
 * hand-written operations through execute, which calls OkHttp on the IO dispatcher and parses the
 * data object with Gson. fetch hands operations to an ApolloClient that shares the same
 * OkHttpClient. Both build the URL as managerBaseUrl + "graphql", so the base must end with a
 * slash.
 */
package com.raltalor.purple.android.catalog.graphql

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.network.okHttpClient
import issues.CatalogIssueService
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.config.ConfigState
import com.raltalor.purple.android.config.EntitlementConfig
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.withContext
import model.QueryResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import outcome.Outcome

/**
 * The catalog's GraphQL API at `<manager base url>graphql`.
 */
class GraphQLCatalogRepository @Inject constructor(
    private val httpClient: OkHttpClient,
    private val config: Config,
    private val dispatcherProvider: DispatcherProvider,
) {

    /**
     * The registered adapters parse ConfigState and EntitlementConfig wherever Gson reaches those
     * types.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(ConfigState::class.java, ConfigState.getAdapter())
        .registerTypeAdapter(EntitlementConfig::class.java, EntitlementConfig.getAdapter())
        .create()

    /**
     * Built on the first fetch, so it keeps the managerBaseUrl of that moment, while execute reads
     * it on every call.
     */
    private val apolloClient by lazy {
        ApolloClient.Builder().serverUrl(config.managerBaseUrl + "graphql").okHttpClient(httpClient).build()
    }

    /**
     * The state of this app and version: available (with its config), locked, or update required.
     */
    suspend fun fetchAppConfigState(): ConfigState? {
        // The variables are all strings, and platform is fixed to android.
        val data = execute(
            "query AppConfigState(\$appId: ID!, \$appVersion: String!, \$platform: String!) " +
                "{ appConfigState(appId: \$appId, appVersion: \$appVersion, platform: \$platform) }",
            mapOf("appId" to config.appId, "appVersion" to config.appVersion, "platform" to "android"),
        )
        // A missing appConfigState gives a null JsonElement, for which Gson returns null.
        return gson.fromJson(data.get("appConfigState"), ConfigState::class.java)
    }

    /**
     * The issue [issueId] of the catalog, or null if the catalog doesn't know it.
     */
    suspend fun fetchIssue(issueId: String): CatalogIssueService.CatalogIssue? {
        val data = execute("query Issue(\$issueId: ID!) { issue(issueId: \$issueId) }", mapOf("issueId" to issueId))
        // A JSON null issue is filtered out, so the result is null instead of a Gson parse of
        // null.
        return data.get("issue")?.takeIf { !it.isJsonNull }?.let { gson.fromJson(it, CatalogIssueService.CatalogIssue::class.java) }
    }

    /**
     * Runs [query], an operation that the `catalogquery.QueryProvider` builds, against the API.
     */
    suspend fun fetch(query: Query<Query.Data>): Outcome<QueryResult<Query.Data>, Exception> = query.execute(apolloClient)

    /**
     * Throws IOException when the HTTP status is not 2xx or the answer carries an errors array;
     * the blocking call runs on the IO dispatcher.
     */
    private suspend fun execute(query: String, variables: Map<String, String>): JsonObject = withContext(dispatcherProvider.io) {
        // The body is {"query": ..., "variables": {...}}, the usual JSON shape of a GraphQL POST.
        val body = gson.toJson(mapOf("query" to query, "variables" to variables)).toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(config.managerBaseUrl + "graphql").post(body).build()
        // use closes the response, and with it the body, on every path, including the throws.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("GraphQL request failed: HTTP ${response.code}")
            val result = JsonParser.parseString(response.body!!.string()).asJsonObject
            // Any errors array fails the whole call, even when data is present too.
            result.getAsJsonArray("errors")?.let { throw IOException("GraphQL errors: $it") }
            result.getAsJsonObject("data")
        }
    }
}
