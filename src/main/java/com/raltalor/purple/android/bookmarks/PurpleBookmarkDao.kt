/*
 * Adds PurpleBookmark reads to the generic writer: one-off suspend queries by page, issue or id,
 * all bookmarks, a total count, and a Flow for one page.
 */
package com.raltalor.purple.android.bookmarks

import kotlinx.coroutines.flow.Flow

interface PurpleBookmarkDao : BookmarkWriter<PurpleBookmark> {

    fun observeBookmarksForPage(issueId: String, pageIndex: Int): Flow<List<PurpleBookmark>>

    suspend fun getBookmarksForPage(issueId: String, pageIndex: Int): List<PurpleBookmark>?

    suspend fun findBookmarksForIssue(issueId: String): List<PurpleBookmark>?

    suspend fun getAllBookmarks(): List<PurpleBookmark>

    suspend fun getBookmarkCount(): Long

    suspend fun getBookmarkById(id: String): PurpleBookmark?

    suspend fun getBookmarksForIssue(issueId: String): List<PurpleBookmark>
}
