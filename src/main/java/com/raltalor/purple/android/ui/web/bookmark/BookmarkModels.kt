package com.raltalor.purple.android.ui.web.bookmark

/**
 * Parameters of `_bookmark.getBookmarks`: the issue whose bookmarks are asked for, if not the one shown.
 */
data class BookmarksParams(
    val issueId: String? = null,
)

/**
 * Parameters naming one bookmark.
 */
data class BookmarkIdParams(
    val id: String? = null,
)

/**
 * Answer of `_bookmark.getBookmarks`.
 */
data class BookmarksResult(
    val bookmarks: List<BookmarkInfo>,
)

/**
 * A bookmark handed to the page: the page [page] (index) of the issue [issueId].
 */
data class BookmarkInfo(
    val id: String,
    val issueId: String?,
    val issueName: String?,
    val issueType: IssueType?,
    val section: String?,
    val title: String?,
    val page: Int?,
    val pageLabel: String?,
    val note: String?,
)
