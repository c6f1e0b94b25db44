package legacy

/**
 * A content bundle of an issue, downloaded from [url] in its [version].
 */
interface ContentBundleItem {
    val id: String
    val url: String
    val version: Int
}
