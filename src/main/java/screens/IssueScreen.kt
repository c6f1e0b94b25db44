package screens

import com.raltalor.purple.android.tracking.addIssueParameters
import issues.Issue

/** An issue opened from [source] (the tracking type of the opening), shown in the reader. */
class IssueScreen(source: String, issue: Issue, parameters: Map<String, String>) : ScreenEvent("${source}_ISSUE", parameters) {
    init {
        addIssueParameters(issue)
    }
}
