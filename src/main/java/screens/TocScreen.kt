package screens

import com.raltalor.purple.android.tracking.addIssueParameters
import issues.Issue

/** The table of contents of an issue in the reader. */
class TocScreen(contentId: String, contentName: String, issue: Issue) : ScreenEvent("TOC") {
    init {
        addParameter("CONTENT_ID", contentId)
        addParameter("CONTENT_NAME", contentName)
        addIssueParameters(issue)
    }
}
