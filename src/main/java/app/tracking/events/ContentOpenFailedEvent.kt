/*
 * CONTENT_OPEN_FAILED event that carries the given issue id under the ISSUE key.
 */
package app.tracking.events

class ContentOpenFailedEvent(issueId: String) : AbstractAppEvent("CONTENT_OPEN_FAILED") {
    init {
        addParameter("ISSUE", issueId)
    }

    companion object
}
