package events

import app.tracking.events.ContentEvent
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.tracking.addPageParameters

/** A metric that a page declares in its custom data, tracked when the page is viewed. */
class ContentMetricEvent(contentId: String, contentName: String, content: Content, key: String, value: String) :
    ContentEvent("CONTENT_METRIC", contentId, contentName) {
    init {
        addPageParameters(content)
        addParameter("METRIC_KEY", key)
        addParameter("METRIC_VALUE", value)
    }
}
