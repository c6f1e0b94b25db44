package com.raltalor.purple.android.bookmarks

/**
 * A bookmark of a page of an issue.
 */
interface Bookmark {
    val id: String

    /** Id of the issue (content) the bookmark belongs to. */
    val contentId: String?

    val contentName: String?

    val section: String?

    val title: String?

    /** Index of the bookmarked page. */
    val page: Int?

    val pageLabel: String?

    val note: String?
}
