/*
 * Lets a web page list, open and delete the user's bookmarks. Each call runs as a coroutine on the
 * base interface's scope. `launchForResult` answers the callback with the block's value, and
 * `launchWithNoResult` answers with no value. Open and delete both look the bookmark up the same
 * way, through `findBookmark`. Failures are thrown as `JavascriptApiException` with a code such as
 * NOT_FOUND or NOT_HANDLED.
 */
package com.raltalor.purple.android.ui.web.bookmark

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.issue.pager.ContentSource
import com.raltalor.purple.android.bookmarks.Bookmark
import com.raltalor.purple.android.bookmarks.BookmarkRepository
import com.raltalor.purple.android.bookmarks.PurpleBookmark
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.DisplayMode
import com.raltalor.purple.android.ui.web.JavascriptApiException
import com.raltalor.purple.android.ui.web.parseAs
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import mu.KLogging

/**
 * JavaScript interface `_bookmark`: lists the user's bookmarks, opens one (the issue at its page, in the reader) and
 * deletes one. In an issue ([contentSource] is its pages) the list holds the bookmarks of that issue, elsewhere all.
 */
class BookmarkJavaScriptInterface @AssistedInject constructor(
    @Assisted webView: WebView,
    @Assisted private val contentSource: ContentSource?,
    dispatcherProvider: DispatcherProvider,
    private val bookmarkRepository: BookmarkRepository,
    private val kioskContext: KioskContext,
) : BaseJavaScriptInterface(webView, dispatcherProvider) {

    /**
     * Answers the bookmarks ([BookmarksResult]) of the issue [BookmarksParams.issueId], of the issue shown, or all.
     */
    @JavascriptInterface
    fun getBookmarks(callbackId: String, params: String?) {
        scope.launchForResult(callbackId) {
            // An `issueId` in params wins over the issue shown, and with neither every bookmark is
            // listed. For example, params `{}` inside an issue lists only that issue's bookmarks.
            val issueId = parseAs<BookmarksParams>(params)?.issueId ?: contentSource?.getIssue()?.id
            val bookmarks = if (issueId != null) {
                bookmarkRepository.getBookmarksForIssue(issueId)
            } else {
                bookmarkRepository.getAllBookmarks()
            }
            BookmarksResult(bookmarks.map { it.toBookmarkInfo() })
        }
    }

    /**
     * Opens the issue of the bookmark [BookmarkIdParams.id] at its page in the reader.
     */
    @JavascriptInterface
    fun openBookmark(callbackId: String, params: String?) {
        scope.launchWithNoResult(callbackId) {
            val bookmark = findBookmark(params)
            // A bookmark whose content id is null or blank can't be opened, so the call stops here
            // with that message.
            val contentId = bookmark.contentId.requireNotBlank { "Bookmark ${bookmark.id} has no issue" }
            // Only a `PurpleBookmark` carries a page id and page alias. Other bookmarks open by
            // page number alone, with both of those values null.
            val purpleBookmark = bookmark as? PurpleBookmark
            val openContentParams = OpenContentParams(
                contentId,
                bookmark.contentName,
                false,
                OpenContentParams.InitialPageInfo(purpleBookmark?.pageId, purpleBookmark?.pageAlias, bookmark.page),
                OpenContentParams.TrackingConfig("BOOKMARK")
            )
            // The extras ask the reader to show the issue in embedded display mode.
            val extras = Bundle().apply { putString("display_mode", DisplayMode.EMBEDDED.name) }
            // If `openContent` returns false, nothing opened the issue, and the page gets
            // NOT_HANDLED instead of a silent success.
            if (!kioskContext.openContent(openContentParams, extras)) {
                throw JavascriptApiException("NOT_HANDLED", "Bookmark ${bookmark.id} could not be opened")
            }
        }
    }

    /**
     * Deletes the bookmark [BookmarkIdParams.id].
     */
    @JavascriptInterface
    fun deleteBookmark(callbackId: String, params: String?) {
        scope.launchWithNoResult(callbackId) {
            val bookmark = findBookmark(params)
            // `deleteBookmark` returning false is reported as NOT_FOUND, for example when the
            // bookmark is removed between the lookup and this call.
            if (!bookmarkRepository.deleteBookmark(bookmark.id)) {
                throw JavascriptApiException("NOT_FOUND", "Bookmark ${bookmark.id} not found")
            }
        }
    }

    /**
     * A missing or blank id fails in `requireNotBlank`. Otherwise all bookmarks are scanned for
     * the first one with that id, and an unknown id throws NOT_FOUND.
     */
    private suspend fun findBookmark(params: String?): Bookmark {
        val id = parseAs<BookmarkIdParams>(params)?.id.requireNotBlank { "No valid id provided" }
        return bookmarkRepository.getAllBookmarks().firstOrNull { it.id == id }
            ?: throw JavascriptApiException("NOT_FOUND", "Bookmark $id not found")
    }

    /**
     * The issue type is matched to `IssueType` by exact enum name. An unknown name gives null
     * instead of throwing as `valueOf` would.
     */
    private fun Bookmark.toBookmarkInfo() = BookmarkInfo(
        id = id,
        issueId = contentId,
        issueName = contentName,
        issueType = (this as? PurpleBookmark)?.issueType?.let { type -> IssueType.entries.firstOrNull { it.name == type } },
        section = section,
        title = title,
        page = page,
        pageLabel = pageLabel,
        note = note
    )

    companion object : KLogging()
}
