package legacy

/**
 * An asset of an issue or post, downloaded from [url] in its [version].
 */
interface AssetItem {
    val id: String
    val url: String
    val version: Int
}
