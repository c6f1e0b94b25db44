/*
 * Stores bookmarks through the DAO, deletes their screenshot files along with them, and refreshes
 * the user_has_bookmarks tracking attribute after writes. Creating, updating and deleting run on
 * the IO dispatcher, while reads return the DAO's results directly. Every change path ends in
 * saveBookmarks, which counts the stored bookmarks and sets the attribute from that count.
 */
package com.raltalor.purple.android.bookmarks

import android.content.Context
import android.graphics.Bitmap
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.tracking.TrackingManager
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * [BookmarkRepository] storing the bookmarks with the [bookmarkDao] and their screenshots in [bookmarkDirectory].
 * Keeps the tracking attribute telling whether the user has bookmarks up to date.
 */
class PurpleBookmarkManager @Inject constructor(
    context: Context,
    val bookmarkDao: PurpleBookmarkDao,
    private val trackingManager: TrackingManager,
    private val dispatcherProvider: DispatcherProvider,
) : BookmarkRepository {

    /** Directory holding the screenshots of the bookmarks. */
    val bookmarkDirectory: File = File(context.filesDir, "bookmarks")

    /** A new unique file name (without extension) for a screenshot. */
    val screenshotName: String
        get() = "bookmark_${UUID.randomUUID()}"

    override suspend fun createBookmarkWithScreenshot(bookmark: Bookmark, thumbnail: Bitmap?): Bookmark =
        withContext(dispatcherProvider.io) {
            // The directory has to exist before a screenshot file can be written into it.
            bookmarkDirectory.mkdirs()
            // The creation work is done by the
            // PurpleBookmarkManagerCreateBookmarkWithScreenshotClosure2 object, built from the
            // bookmark, the thumbnail and this manager and invoked in the IO coroutine scope.
            PurpleBookmarkManagerCreateBookmarkWithScreenshotClosure2(bookmark, thumbnail, this@PurpleBookmarkManager)
                .invoke(this)
        }

    override suspend fun deleteBookmark(id: String): Boolean = withContext(dispatcherProvider.io) {
        // For an unknown id nothing changes, the attribute isn't refreshed and false is returned.
        val bookmark = bookmarkDao.getBookmarkById(id) ?: return@withContext false
        val removed = bookmarkDao.remove(bookmark) > 0
        if (removed) {
            // The screenshot file is deleted only after its row is gone; the result of the file
            // delete is ignored.
            bookmark.screenshotPath?.let { File(it).delete() }
            saveBookmarks()
        }
        removed
    }

    override suspend fun deleteBookmarksForIssue(issueId: String) {
        withContext(dispatcherProvider.io) {
            try {
                for (bookmark in bookmarkDao.getBookmarksForIssue(issueId)) {
                    bookmarkDao.remove(bookmark)
                    bookmark.screenshotPath?.let { File(it).delete() }
                }
            } catch (e: Exception) {
                // Bookmarks removed before the failure stay removed, and the rest stay stored.
                logger.warn(e, PurpleBookmarkManagerDeleteBookmarksForIssueClosure2x1(issueId))
            }
            // Runs after a failure too, so the attribute matches whatever bookmarks are left.
            saveBookmarks()
        }
    }

    override suspend fun fetchBookmarksForPage(issueId: String, pageIndex: Int): List<Bookmark>? =
        bookmarkDao.getBookmarksForPage(issueId, pageIndex)

    override suspend fun getAllBookmarks(): List<Bookmark> = bookmarkDao.getAllBookmarks()

    override suspend fun getBookmarksForIssue(issueId: String): List<Bookmark> =
        bookmarkDao.getBookmarksForIssue(issueId)

    override fun observeBookmarksForPage(issueId: String, pageIndex: Int): Flow<List<Bookmark>> =
        bookmarkDao.observeBookmarksForPage(issueId, pageIndex)

    override suspend fun updateBookmark(bookmark: Bookmark): Bookmark = withContext(dispatcherProvider.io) {
        // Only PurpleBookmark instances can be stored, since any other Bookmark fails the cast;
        // the DAO's REPLACE overwrites the stored row with the same primary key.
        bookmarkDao.save(bookmark as PurpleBookmark)
        saveBookmarks()
        bookmark
    }

    /**
     * Same query as fetchBookmarksForPage.
     */
    override suspend fun loadBookmarksForPage(issueId: String, pageIndex: Int): List<Bookmark>? =
        bookmarkDao.getBookmarksForPage(issueId, pageIndex)

    /**
     * Called after the stored bookmarks changed: updates the user attribute telling whether there are bookmarks.
     */
    suspend fun saveBookmarks() {
        updateUserHasBookmarksAttribute()
    }

    private suspend fun updateUserHasBookmarksAttribute() {
        logger.debug(PurpleBookmarkManagerUpdateUserHasBookmarksAttributeClosure2)
        val count = bookmarkDao.getBookmarkCount()
        // A count of 0 sets the attribute to false, while a count of 3 sets it to true.
        val hasBookmarks = count > 0
        logger.debug(PurpleBookmarkManagerUpdateUserHasBookmarksAttributeClosure4x1(hasBookmarks, count))
        trackingManager.setUserAttribute(USER_HAS_BOOKMARKS, hasBookmarks)
    }

    companion object : KLogging() {
        private const val USER_HAS_BOOKMARKS = "user_has_bookmarks"
    }
}
