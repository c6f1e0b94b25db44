package issues

/**
 * An issue of the kiosk catalog, as the content, tracking and cleanup layers see it.
 */
interface Issue {
    /** Catalog id of the issue. */
    val id: String

    val name: String

    /** Id of the content package holding the issue's content. */
    val contentId: String

    /** Version of the content package. */
    val version: Int

    val isPreview: Boolean

    /** Whether the user may not open the issue (not purchased, no entitlement). */
    val isLocked: Boolean

    /** Custom properties of the issue. */
    val properties: Map<String, String>

    /** Tracking parameters of the issue. */
    val parameters: Map<String, String>

    val publication: Publication

    /** Identifies the content shown for this issue (full issue or its preview). */
    val contentIdentifier: String
        get() = contentId

    /** Id of the content package of this issue. */
    fun getPackageId(): String = contentId

    /** Timestamp (millis) used as access time when the issue was never opened, e.g. its publication date. */
    fun getFallbackTimestamp(): Long
}

/**
 * The publication an [Issue] belongs to.
 */
interface Publication {
    val id: String

    val name: String

    val properties: Map<String, String>

    val parameters: Map<String, String>
}

/**
 * An [Issue] that is sold as a product.
 */
interface ProductIssue : Issue {
    /** Store product id, if the issue can be purchased. */
    val productId: String?

    val isPurchased: Boolean

    fun hasPreview(): Boolean
}
