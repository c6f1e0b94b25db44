package screens

import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.tracking.addIssueParameters
import com.raltalor.purple.android.tracking.addPageParameters
import issues.Issue

/** A page of an issue opened from [source] (the tracking type of the opening), shown in the reader. */
class IssuePageScreen(source: String, issue: Issue, content: Content, parameters: Map<String, String>) :
    ScreenEvent("${source}_ISSUE_PAGE", parameters) {
    init {
        addIssueParameters(issue)
        addPageParameters(content)
    }
}
