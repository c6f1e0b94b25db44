package catalogmodel

/**
 * A product the catalog sells ([type] SINGLE, SUBSCRIPTION, ...), as the catalog API describes it.
 */
data class ProductItem(
    val id: String,
    val name: String?,
    val type: String?,
    val duration: String?,
)

/**
 * Answer of `_catalog.getProducts`: the [products], what they unlock ([productInfos]: the catalog's contents), the
 * [publications] of those contents, and the products that are [ProductItem]s.
 */
data class ProductsResult(
    val products: List<Any>,
    val productInfos: List<Map<String, Any?>>,
    val publications: List<Map<String, Any?>>,
    val productItems: List<ProductItem>,
)

/**
 * A segment of a path (of a web address) and what the catalog has at it.
 */
data class PathSegment(
    val path: String,
    val item: Map<String, Any?>?,
)
