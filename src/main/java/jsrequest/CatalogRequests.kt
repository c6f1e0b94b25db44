package jsrequest

// Parameters of the catalog interface (`_catalog`). Filters are JSON objects of the catalog API's filter fields,
// parameters filter by custom properties.

/** Parameters of `getRedirects`. */
data class RedirectsRequest(
    val filter: Map<String, Any?>? = null,
    val limit: Int? = null,
    val cursor: String? = null,
    val parameters: Map<String, Any?>? = null,
)

/** Parameters of `getSubscriptions`. */
data class SubscriptionsRequest(
    val filter: Map<String, Any?>? = null,
    val sort: List<Map<String, Any?>>? = null,
    val limit: Int? = null,
    val cursor: String? = null,
    val parameters: Map<String, Any?>? = null,
)

/** Parameters of `getTaxonomies`: the taxonomies and, in [options], which of their contents are listed with them. */
data class TaxonomiesRequest(
    val filter: Map<String, Any?>? = null,
    val sort: List<Map<String, Any?>>? = null,
    val limit: Int? = null,
    val cursor: String? = null,
    val parameters: Map<String, Any?>? = null,
    val enabled: Boolean? = null,
    val options: TaxonomiesOptions? = null,
)

/** The contents listed with each taxonomy. */
data class TaxonomiesOptions(
    val filter: Map<String, Any?>? = null,
    val sort: List<Map<String, Any?>>? = null,
    val limit: Int? = null,
    val cursor: String? = null,
    val parameters: Map<String, Any?>? = null,
)

/** Parameters of `lookupPathSegments`: the paths (of a web address) to look up. */
data class PathSegmentsRequest(
    val paths: List<String> = emptyList(),
)
