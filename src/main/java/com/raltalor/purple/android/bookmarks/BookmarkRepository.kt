/*
 * Declares the bookmark operations callers use: creating with an optional thumbnail, deleting by
 * id or issue, updating, reading by page, issue or all at once, and observing one page as a Flow
 * of lists.
 */
package com.raltalor.purple.android.bookmarks

import android.graphics.Bitmap
import kotlinx.coroutines.flow.Flow

interface BookmarkRepository {
    suspend fun createBookmarkWithScreenshot(bookmark: Bookmark, thumbnail: Bitmap?): Bookmark

    suspend fun deleteBookmark(id: String): Boolean

    suspend fun deleteBookmarksForIssue(issueId: String)

    suspend fun fetchBookmarksForPage(issueId: String, pageIndex: Int): List<Bookmark>?

    suspend fun getAllBookmarks(): List<Bookmark>

    suspend fun getBookmarksForIssue(issueId: String): List<Bookmark>

    fun observeBookmarksForPage(issueId: String, pageIndex: Int): Flow<List<Bookmark>>

    suspend fun updateBookmark(bookmark: Bookmark): Bookmark

    suspend fun loadBookmarksForPage(issueId: String, pageIndex: Int): List<Bookmark>?
}
