/*
 * Tracking event keyed APP_BOOKMARK_ADDED, whose parameters BookmarkEvent builds from the
 * bookmark, the issue and any extra entries.
 */
package app.tracking.events

import com.raltalor.purple.android.bookmarks.Bookmark
import issues.Issue

class AppBookmarkAddedEvent(
    bookmark: Bookmark,
    issue: Issue,
    additionalParameters: Map<String, String> = emptyMap()
) : BookmarkEvent("APP_BOOKMARK_ADDED", bookmark, issue, additionalParameters) {
    companion object
}
