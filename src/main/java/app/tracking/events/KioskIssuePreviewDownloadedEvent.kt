package app.tracking.events

import issues.Issue

/**
 * KIOSK_ISSUE_PREVIEW_DOWNLOADED event whose parameters IssueEvent builds entirely from the issue.
 */
class KioskIssuePreviewDownloadedEvent(issue: Issue) : IssueEvent("KIOSK_ISSUE_PREVIEW_DOWNLOADED", issue) {
    companion object
}
