package pager

/**
 * The custom data of a page of the content bundle (JSON in `Content.customData`): metrics tracked when the page
 * is shown and the url of the page's printable file.
 */
data class ContentMetaData(
    val metrics: Map<String, String>? = null,
    val printUrl: String? = null,
)
