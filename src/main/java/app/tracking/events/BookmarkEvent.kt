/*
 * Shared base for bookmark events. It records the bookmark's content id, content name, section and
 * title, then the issue's parameters, then any extra pairs in that order.
 */
package app.tracking.events

import com.raltalor.purple.android.bookmarks.Bookmark
import com.raltalor.purple.android.tracking.addIssueParameters
import issues.Issue

abstract class BookmarkEvent(
    eventKey: String,
    bookmark: Bookmark,
    issue: Issue,
    additionalParameters: Map<String, String>
) : AbstractAppEvent(eventKey) {
    init {
        // Null bookmark fields are sent as empty strings, so all four of these keys are added for
        // every bookmark.
        addParameter("CONTENT_ID", bookmark.contentId ?: "")
        addParameter("CONTENT_NAME", bookmark.contentName ?: "")

        addParameter("BOOKMARK_SECTION", bookmark.section ?: "")
        addParameter("BOOKMARK_TITLE", bookmark.title ?: "")

        addIssueParameters(issue)

        additionalParameters.forEach {
            addParameter(it.key, it.value)
        }
    }

    companion object
}
