package catalog

import issues.Issue

/**
 * The preview of an issue of the catalog: the part of it that can be read before the issue is bought; [contents]
 * are its downloadable contents.
 */
interface PreviewIssue : Issue {
    val contents: List<Issue>
}

/**
 * One content of the catalog (an article) that is sold and downloaded on its own.
 */
interface PurchasableContent : Issue {
    val isPurchased: Boolean
}

/**
 * A group of contents of the catalog that are sold together; each of its [contents] is downloaded on its own.
 */
interface PurchasableContentGroup {
    val id: String

    /** Id under which the group's content is stored. */
    val issueId: String

    val version: Int

    val isPurchased: Boolean

    val contents: List<PurchasableContent>
}
