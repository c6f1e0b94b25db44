package webmodel

// Parameters and answers of the catalog interface (`_catalog`). Filters are JSON objects of the catalog API's
// filter fields; a missing field is not asked for.

/** Parameters of `getMenus`. */
data class MenusRequest(
    val filter: Map<String, Any?>? = null,
    val limit: Int? = null,
    val cursor: String? = null,
)

/**
 * Parameters of `getPublications`: the publications ([filter], sorted by [criteria] in [order], [limit] after
 * [cursor]) and, in [options], which of their contents are listed with them.
 */
data class PublicationsRequest(
    val filter: Map<String, Any?>? = null,
    val criteria: String? = null,
    val limit: Int? = null,
    val cursor: String? = null,
    val order: String? = null,
    val forceUpdate: Boolean? = null,
    val options: PublicationsOptions? = null,
)

/** The contents listed with each publication: sorted by [sortKeys] in [sort] order, [limit] after [cursor]. */
data class PublicationsOptions(
    val sort: String? = null,
    val sortKeys: List<String>? = null,
    val limit: Int? = null,
    val cursor: String? = null,
    val filter: Map<String, Any?>? = null,
)

/** Parameters of `getPublicationProducts`: the products that sell publications. */
data class PublicationProductsRequest(
    val filter: Map<String, Any?>? = null,
    val limit: Int? = null,
    val sort: String? = null,
    val offset: Int? = null,
    val cursor: String? = null,
    val order: String? = null,
)

/** Parameters of `getProducts`: the product and a filter of the contents it unlocks. */
data class ProductsRequest(
    val productId: String? = null,
    val filter: Map<String, Any?>? = null,
)

/** Answer of `getMetadata`. */
data class MetadataResult(
    val metadata: Map<String, Any?>,
)
