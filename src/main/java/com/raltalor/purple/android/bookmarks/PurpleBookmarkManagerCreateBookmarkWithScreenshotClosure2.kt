/*
 * A suspend lambda over a CoroutineScope that writes an optional screenshot as a PNG in the
 * manager's bookmark directory, then saves the bookmark through the manager's DAO and calls
 * saveBookmarks.
 */
package com.raltalor.purple.android.bookmarks

import android.graphics.Bitmap
import com.raltalor.purple.android.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class PurpleBookmarkManagerCreateBookmarkWithScreenshotClosure2(
    private val bookmark: Bookmark,
    private val screenshot: Bitmap?,
    private val manager: PurpleBookmarkManager
) : suspend (CoroutineScope) -> PurpleBookmark {

    override suspend fun invoke(scope: CoroutineScope): PurpleBookmark {
        PurpleBookmarkManager.logger.debug { "createBookmarkWithScreenshot" }

        // Throws ClassCastException unless the caller passed a PurpleBookmark.
        val purpleBookmark = bookmark as PurpleBookmark

        screenshot?.let {
            val screenshotFile = File(manager.bookmarkDirectory, "${manager.screenshotName}.png")
            screenshotFile.writeBytes(BitmapUtils.bitmapToByteArray(it))
            // Set only after writeBytes returns, so a failed write leaves the path unchanged.
            purpleBookmark.screenshotPath=screenshotFile.absolutePath
        }

        manager.bookmarkDao.save(purpleBookmark)
        manager.saveBookmarks()

        return purpleBookmark
    }
}
