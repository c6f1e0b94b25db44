/*
 * PRESENTER_CONTENT_PREVIEW_TOC_OPENED event. It takes the content id and name from ContentEvent,
 * then adds the issue's parameters, then each caller-supplied pair.
 */
package app.tracking.events

import com.raltalor.purple.android.tracking.addIssueParameters
import issues.Issue

class PresenterContentPreviewTocOpenedEvent(
    contentId: String,
    contentName: String,
    issue: Issue,
    additionalParameters: Map<String, String> = emptyMap()
) : ContentEvent("PRESENTER_CONTENT_PREVIEW_TOC_OPENED", contentId, contentName) {
    init {
        addIssueParameters(issue)

        additionalParameters.forEach {
            addParameter(it.key, it.value)
        }
    }

    companion object
}
