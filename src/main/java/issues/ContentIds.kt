package issues

/**
 * Conversion between issue ids and content ids.
 *
 * The content of an issue is stored under its issue id; the content of its preview under the issue id
 * followed by [PREVIEW_SUFFIX].
 */
object ContentIds {
    const val PREVIEW_SUFFIX = "_preview"

    /** The issue id of the given content id. */
    @JvmStatic
    fun from(contentId: String): String = contentId.removeSuffix(PREVIEW_SUFFIX)

    /** The content id of the full content of the given issue. */
    @JvmStatic
    fun contentIdOf(issueId: String): String = issueId

    /** The content id of the preview content of the given issue. */
    @JvmStatic
    fun previewContentIdOf(issueId: String): String = issueId + PREVIEW_SUFFIX

    /** The given content identifier as a plain content id string. */
    @JvmStatic
    fun asString(contentId: Any): String = contentId.toString()
}

/** The issue id of the given content id. */
fun issueIdOf(contentId: String): String = ContentIds.from(contentId)

/** The issue id of the given content id. */
fun issueIdFromContentId(contentId: String): String = ContentIds.from(contentId)

/** The issue id of this content package id. */
val String.catalogId: String
    get() = ContentIds.from(this)

/** The key under which the storytelling engine keeps the state of this content id. */
fun String.contentIdToContentKey(): String = this
