/*
 * Room queries behind PurpleBookmarkDao over the bookmarks table: reads by issue, page, id or all
 * rows, a row count, and writes that save or delete single bookmarks.
 */
package com.raltalor.purple.android.app.purple.bookmarks

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raltalor.purple.android.bookmarks.PurpleBookmark
import com.raltalor.purple.android.bookmarks.PurpleBookmarkDao
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO of the table `bookmarks`.
 */
@Dao
interface BookmarkDao : PurpleBookmarkDao {

    /**
     * Room re-runs this query and emits a new list whenever the bookmarks table changes.
     */
    @Query("SELECT * FROM bookmarks WHERE issue_id = :issueId AND page = :pageIndex")
    override fun observeBookmarksForPage(issueId: String, pageIndex: Int): Flow<List<PurpleBookmark>>

    @Query("SELECT * FROM bookmarks WHERE issue_id = :issueId AND page = :pageIndex")
    override suspend fun getBookmarksForPage(issueId: String, pageIndex: Int): List<PurpleBookmark>?

    @Query("SELECT * FROM bookmarks WHERE issue_id = :issueId")
    override suspend fun findBookmarksForIssue(issueId: String): List<PurpleBookmark>?

    @Query("SELECT * FROM bookmarks ORDER BY created DESC")
    override suspend fun getAllBookmarks(): List<PurpleBookmark>

    /**
     * Used to tell whether the user has any bookmarks at all.
     */
    @Query("SELECT COUNT(*) FROM bookmarks")
    override suspend fun getBookmarkCount(): Long

    @Query("SELECT * FROM bookmarks WHERE id = :id")
    override suspend fun getBookmarkById(id: String): PurpleBookmark?

    @Query("SELECT * FROM bookmarks WHERE issue_id = :issueId ORDER BY page")
    override suspend fun getBookmarksForIssue(issueId: String): List<PurpleBookmark>

    /**
     * REPLACE turns saving a bookmark whose primary key is already stored into an overwrite, which
     * is how an edited bookmark is written back.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override fun save(obj: PurpleBookmark)

    /**
     * Returns the number of deleted rows, 0 when the bookmark was not stored.
     */
    @Delete
    override fun remove(obj: PurpleBookmark): Int
}
