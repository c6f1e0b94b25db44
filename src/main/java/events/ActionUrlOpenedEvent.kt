package events

import app.tracking.events.ContentEvent
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.tracking.addPageParameters

/** An action url was opened from a page of a content. */
class ActionUrlOpenedEvent(actionUrl: String, contentId: String, contentName: String, content: Content?) :
    ContentEvent("ACTION_URL_OPENED", contentId, contentName) {
    init {
        addParameter("ACTION_URL", actionUrl)
        content?.let { addPageParameters(it) }
    }
}
