/*
 * Tracking event keyed APP_BOOKMARK_DELETED, whose parameters BookmarkEvent builds from the
 * bookmark, the issue and any extra entries.
 */
package app.tracking.events

import com.raltalor.purple.android.bookmarks.Bookmark
import issues.Issue

class AppBookmarkDeletedEvent(
    bookmark: Bookmark,
    issue: Issue,
    additionalParameters: Map<String, String> = emptyMap()
) : BookmarkEvent("APP_BOOKMARK_DELETED", bookmark, issue, additionalParameters) {
    companion object
}
