package com.raltalor.purple.android.ui.web.catalog

import catalogmodel.PathSegment
import catalogmodel.ProductItem
import catalogquery.QueryProvider
import cataloginput.ContentFilter
import cataloginput.ContentSort
import cataloginput.MenuFilter
import cataloginput.ProductFilter
import cataloginput.PropertyFilter
import cataloginput.PublicationFilter
import cataloginput.PublicationSort
import cataloginput.ReceiptFilter
import cataloginput.SubscriptionFilter
import cataloginput.SubscriptionSort
import cataloginput.TaxonomyFilter
import cataloginput.TaxonomySort
import com.apollographql.apollo3.api.Query
import com.raltalor.purple.android.catalog.CatalogQuery
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import javax.inject.Inject
import outcome.Failure
import outcome.Success

/**
 * The catalog as the web pages ask for it (the `_catalog` interface): each call is a query that the
 * [queryProvider] builds, run by the [graphQLCatalogRepository]; the answers stay as the API gives them (JSON
 * objects; lists as `{"total", "cursor", "items"}`).
 */
class CatalogWebRepository @Inject constructor(
    private val graphQLCatalogRepository: GraphQLCatalogRepository,
    private val queryProvider: QueryProvider,
) {

    /** The menus of the app. */
    suspend fun getMenus(filter: Map<String, Any?>?, limit: Int?, cursor: String?): Any? =
        fetch(queryProvider.menus(filter?.let(::MenuFilter), limit, cursor, includeMenuCount = true, includeItems = true))

    /** What the catalog tells about the app: the answer of its app info. */
    suspend fun getMetadata(): Metadata = Metadata(fetchObject(queryProvider.info()))

    /**
     * The publications with their contents (the issues of a kiosk): sorted by [criteria] in [order]; their
     * contents filtered by [contentFilter], sorted by [sortKeys] in [sort] order. The catalog is asked anew each
     * time, so [forceUpdate] changes nothing.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun getPublications(
        filter: Map<String, Any?>?,
        criteria: String?,
        limit: Int?,
        cursor: String?,
        order: String?,
        forceUpdate: Boolean?,
        sort: String?,
        sortKeys: List<String>?,
        contentLimit: Int?,
        contentCursor: String?,
        contentFilter: Map<String, Any?>?,
    ): Any? = fetch(
        queryProvider.publications(
            filter = filter?.let(::PublicationFilter),
            sort = criteria?.let { listOf(PublicationSort(sortOf(it, order))) },
            first = limit,
            after = cursor,
            includePublicationCount = true,
            includeContents = true,
            contentFilter = contentFilter?.let(::ContentFilter),
            contentSort = sortKeys?.map { ContentSort(sortOf(it, sort)) },
            contentFirst = contentLimit,
            contentAfter = contentCursor,
            includeContentCount = true,
        )
    )

    /** The products that sell publications (subscriptions); [offset] is counted in the [cursor]. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun getPublicationProducts(
        filter: Map<String, Any?>?,
        limit: Int?,
        sort: String?,
        offset: Int?,
        cursor: String?,
        order: String?,
    ): Any? = fetch(
        queryProvider.products(
            filter = ProductFilter(mapOf("type" to SUBSCRIPTION) + filter.orEmpty()),
            first = limit,
            after = cursor ?: offset?.toString(),
            includeProductCount = true,
        )
    )

    /** The product [productId], the contents it unlocks (that match [filter]) and their publications. */
    suspend fun getProducts(productId: String, filter: Map<String, Any?>?): ProductsPage {
        val products = items(
            fetchObject(
                queryProvider.products(
                    filter = ProductFilter(mapOf("id" to productId)),
                    unlockableContentsFilter = filter?.let(::ContentFilter),
                )
            )
        )
        val contents = products.flatMap { items(it["contents"]) }
        val publicationIds = contents.mapNotNull { it["publicationId"] }.distinct()
        val publications = if (publicationIds.isEmpty()) {
            emptyList()
        } else {
            items(fetchObject(queryProvider.publications(filter = PublicationFilter(mapOf("id" to publicationIds)))))
        }
        return ProductsPage(
            products = products.map { ProductItem(it["id"] as String, it["name"] as String?, it["type"] as String?, it["duration"] as String?) },
            productInfos = contents,
            publications = publications,
        )
    }

    /** The redirects of the catalog (its `receipts` operation lists them). */
    @Suppress("UNUSED_PARAMETER")
    suspend fun getRedirects(filter: Map<String, Any?>?, limit: Int?, cursor: String?, parameters: Map<String, Any?>?): Any? =
        fetch(queryProvider.receipts(filter?.let(::ReceiptFilter), limit, cursor, includeRedirectCount = true))

    @Suppress("UNUSED_PARAMETER")
    suspend fun getSubscriptions(
        filter: Map<String, Any?>?,
        sort: List<Map<String, Any?>>?,
        limit: Int?,
        cursor: String?,
        parameters: Map<String, Any?>?,
    ): Any? = fetch(
        queryProvider.subscriptions(filter?.let(::SubscriptionFilter), sort?.map(::SubscriptionSort), limit, cursor, includeSubscriptionCount = true)
    )

    /** The taxonomies ([enabled] ones, if asked) and, with [contentFilter] etc., their contents. */
    suspend fun getTaxonomies(
        filter: Map<String, Any?>?,
        sort: List<Map<String, Any?>>?,
        limit: Int?,
        cursor: String?,
        parameters: Map<String, Any?>?,
        enabled: Boolean?,
        contentFilter: Map<String, Any?>?,
        contentSort: List<Map<String, Any?>>?,
        contentLimit: Int?,
        contentCursor: String?,
        contentParameters: Map<String, Any?>?,
    ): Any? = fetch(
        queryProvider.taxonomies(
            filter = (filter.orEmpty() + listOfNotNull(enabled?.let { "enabled" to it })).takeIf { it.isNotEmpty() }?.let(::TaxonomyFilter),
            sort = sort?.map(::TaxonomySort),
            first = limit,
            after = cursor,
            includeTaxonomyCount = true,
            includeContents = contentFilter != null || contentSort != null || contentLimit != null || contentCursor != null,
            contentFilter = contentFilter?.let(::ContentFilter),
            contentSort = contentSort?.map(::ContentSort),
            contentFirst = contentLimit,
            contentAfter = contentCursor,
            propertyFilter = (contentParameters ?: parameters)?.let(::PropertyFilter),
        )
    )

    /** What the catalog has at each segment of [paths]. */
    suspend fun lookupPathSegments(paths: List<String>): List<PathSegment> {
        val answer = fetch(queryProvider.path(paths))
        val items = (answer as? List<*>) ?: items(answer)
        return paths.mapIndexed { index, path -> PathSegment(path, items.getOrNull(index) as? Map<String, Any?>) }
    }

    /** The root field of the answer to [query]; a failure of the query is thrown. */
    private suspend fun fetch(query: Query<Query.Data>): Any? =
        when (val outcome = graphQLCatalogRepository.fetch(query)) {
            is Success -> (outcome.value.data as CatalogQuery.Data).json.values.firstOrNull()
            is Failure -> throw outcome.error
        }

    @Suppress("UNCHECKED_CAST")
    private suspend fun fetchObject(query: Query<Query.Data>): Map<String, Any?> = fetch(query) as? Map<String, Any?> ?: emptyMap()

    /** The items of a list answer (`{"items": [...]}`). */
    @Suppress("UNCHECKED_CAST")
    private fun items(list: Any?): List<Map<String, Any?>> =
        ((list as? Map<String, Any?>)?.get("items") as? List<Map<String, Any?>>).orEmpty()

    private fun sortOf(field: String, order: String?): Map<String, Any?> = mapOf("field" to field, "direction" to (order ?: "ASC"))

    /** The catalog's answer about the app. */
    data class Metadata(val metadata: Map<String, Any?>)

    /** Products with what they unlock and the publications of that. */
    data class ProductsPage(
        val products: List<Any>,
        val productInfos: List<Map<String, Any?>>,
        val publications: List<Map<String, Any?>>,
    )

    companion object {
        private const val SUBSCRIPTION = "SUBSCRIPTION"
    }
}
