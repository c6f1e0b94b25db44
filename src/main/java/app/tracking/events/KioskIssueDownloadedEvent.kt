package app.tracking.events

import issues.Issue

/**
 * KIOSK_ISSUE_DOWNLOADED event whose parameters IssueEvent builds entirely from the issue.
 */
class KioskIssueDownloadedEvent(issue: Issue) : IssueEvent("KIOSK_ISSUE_DOWNLOADED", issue) {
    companion object
}
