package app.tracking.events

import issues.Issue

/**
 * KIOSK_ISSUE_DOWNLOAD_CANCELLED event whose parameters IssueEvent builds entirely from the issue.
 */
class KioskIssueDownloadCancelledEvent(issue: Issue) : IssueEvent("KIOSK_ISSUE_DOWNLOAD_CANCELLED", issue) {
    companion object
}
