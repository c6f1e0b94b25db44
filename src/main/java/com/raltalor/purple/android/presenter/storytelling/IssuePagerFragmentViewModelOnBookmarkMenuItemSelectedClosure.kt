/*
 * Carries out a bookmark menu action for the current page of an issue, as a suspend function run
 * in a coroutine scope. It looks up the page's existing bookmarks by content id and page index and
 * snapshots the storytelling state as bytes. It then adds or deletes bookmarks through the view
 * model, depending on the action. Errors are logged rather than thrown. The given bitmap is
 * recycled on every exit path, including early returns, so callers must not use it after
 * invocation.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.graphics.Bitmap
import com.raltalor.purple.android.bookmarks.Bookmark
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkAction
import com.raltalor.purple.storytellingengine.android.StorytellingState
import issues.ContentIds
import issues.Issue
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

internal class IssuePagerFragmentViewModelOnBookmarkMenuItemSelectedClosure(
    private val content: Content?,
    private val model: IssuePagerFragmentViewModel,
    private val state: StorytellingState,
    private val action: BookmarkAction,
    private val issue: Issue,
    private val bitmap: Bitmap?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Without content there is no page index, so nothing is done, though the finally block
            // still recycles the bitmap.
            if (content == null) {
                return
            }
            val contentId = ContentIds.asString(model.pagerArguments().contentId())
            val pageId = content.pageIndex
            val bookmarksAtPage: List<Bookmark> =
                model.bookmarkRepository.loadBookmarksForPage(contentId, pageId).orEmpty()
            val bookmarkAtPageExists: Boolean = !bookmarksAtPage.isEmpty()
            // This snapshot feeds only the ADD_ALWAYS duplicate check; on IOException it becomes
            // null and the failure is logged.
            val internalState: ByteArray? = try {
                state.toBytes()
            } catch (e: IOException) {
                IssuePagerFragmentViewModel.logger.error(e) { "Could not set state of bookmark: " + e.message }
                null
            }
            when (action) {
                // TOGGLE deletes the page's bookmarks when any exist, and otherwise adds one.
                BookmarkAction.TOGGLE ->
                    if (bookmarkAtPageExists) {
                        model.deleteBookmarksForPage(issue, pageId)
                    } else {
                        model.addBookmark(
                            issue = issue,
                            content = content,
                            bitmap = bitmap,
                            state = state.toBytes()
                        )
                    }
                // ADD_ONCE adds only to a page with no bookmarks, while REMOVE deletes only when
                // some exist.
                BookmarkAction.ADD_ONCE -> if (!bookmarkAtPageExists) {
                    model.addBookmark(
                        issue = issue,
                        content = content,
                        bitmap = bitmap,
                        state = state.toBytes()
                    )
                }
                BookmarkAction.REMOVE -> if (bookmarkAtPageExists) {
                    model.deleteBookmarksForPage(issue, pageId)
                }
                BookmarkAction.ADD_ALWAYS -> {
                    // A duplicate means identical state bytes: two bookmarks on the same page with
                    // different story states both get added, but an identical snapshot is skipped.
                    val bookmarkAlreadyExists = bookmarksAtPage.any { it.state.contentEquals(internalState) }
                    if (!bookmarkAlreadyExists) {
                        model.addBookmark(
                            issue = issue,
                            content = content,
                            bitmap = bitmap,
                            state = state.toBytes()
                        )
                    } else {
                        IssuePagerFragmentViewModel.logger.warn { "bookmark already exists" }
                        return
                    }
                }
            }
        } catch (ex: Exception) {
            // Any exception, including one from state.toBytes() in the add branches, is logged and
            // swallowed here.
            IssuePagerFragmentViewModel.logger.error(ex) { "Error creating bookmark: " + ex.message }
        } finally {
            recycleBitmap()
        }
    }

    /**
     * Frees the bitmap's pixel memory and ignores a null bitmap.
     */
    private fun recycleBitmap() {
        bitmap?.recycle()
    }

}
