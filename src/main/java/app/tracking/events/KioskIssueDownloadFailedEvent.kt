package app.tracking.events

import issues.Issue

/**
 * KIOSK_ISSUE_DOWNLOAD_FAILED event whose parameters IssueEvent builds entirely from the issue.
 */
class KioskIssueDownloadFailedEvent(issue: Issue) : IssueEvent("KIOSK_ISSUE_DOWNLOAD_FAILED", issue) {
    companion object
}
