package screens

import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.tracking.addPageParameters

/** A page of a content shown in the reader. */
class PageScreen(contentId: String, contentName: String, content: Content) : ScreenEvent("PAGE") {
    init {
        addParameter("CONTENT_ID", contentId)
        addParameter("CONTENT_NAME", contentName)
        addPageParameters(content)
    }
}
