package app.tracking.events

import com.raltalor.purple.android.tracking.TrackingEventHelper
import issues.Issue

class PresenterContentPreviewTocOpenedEvent(
    contentId: String,
    contentName: String,
    issue: Issue,
    additionalParameters: Map<String, String> = emptyMap()
) : ContentEvent("PRESENTER_CONTENT_PREVIEW_TOC_OPENED", contentId, contentName) {
    init {
        TrackingEventHelper.addIssue(this, issue)

        additionalParameters.forEach {
            addParameter(it.key, it.value)
        }
    }

    companion object
}
