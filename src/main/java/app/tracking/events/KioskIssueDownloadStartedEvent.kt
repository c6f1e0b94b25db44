package app.tracking.events

import issues.Issue

/**
 * KIOSK_ISSUE_DOWNLOAD_STARTED event whose parameters IssueEvent builds entirely from the issue.
 */
class KioskIssueDownloadStartedEvent(issue: Issue) : IssueEvent("KIOSK_ISSUE_DOWNLOAD_STARTED", issue) {
    companion object
}
