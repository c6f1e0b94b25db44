package app.tracking.events

import issues.Issue

/**
 * KIOSK_ISSUE_DELETED event whose parameters IssueEvent builds entirely from the issue.
 */
class KioskIssueDeletedEvent(issue: Issue) : IssueEvent("KIOSK_ISSUE_DELETED", issue) {
    companion object
}
