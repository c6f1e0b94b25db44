/*
 * PRESENTER_CONTENT_PAGE_OPENED event. ContentEvent records the content id and name first, then
 * this init adds the page's id, alias, label, index, number, title and section.
 */
package app.tracking.events

import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils

class PresenterContentPageOpenedEvent(
    contentId: String,
    contentName: String,
    contentPage: Content
) : ContentEvent("PRESENTER_CONTENT_PAGE_OPENED", contentId, contentName) {
    init {
        addParameter("PAGE_ID", contentPage.id)
        addParameter("PAGE_ALIAS", contentPage.alias)
        addParameter("PAGE_LABEL", contentPage.pageLabel)
        addParameter("PAGE_INDEX", contentPage.pageIndex.toString())
        addParameter("PAGE_NUMBER", contentPage.pageNumber.toString())
        // Title and section use the display text, or an empty string when getDisplayText returns
        // null, so both keys are always present.
        addParameter("PAGE_TITLE", ContentBundleUtils.getDisplayText(contentPage.titles).orEmpty())
        addParameter("PAGE_SECTION", ContentBundleUtils.getDisplayText(contentPage.sections).orEmpty())
    }

    companion object
}
