/*
 * PRESENTER_ARTICLE_VISIBILITY event that records the content id and name, the page's identifying
 * fields, the article id and how much of it is in view.
 */
package app.tracking.events

import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils

class PresenterArticleVisibilityEvent(
    contentId: String,
    contentName: String,
    contentPage: Content,
    articleId: String,
    visibility: Double
) : AbstractAppEvent("PRESENTER_ARTICLE_VISIBILITY") {
    init {
        addParameter("CONTENT_ID", contentId)
        addParameter("CONTENT_NAME", contentName)

        addParameter("PAGE_ID", contentPage.id)
        addParameter("PAGE_ALIAS", contentPage.alias)
        addParameter("PAGE_LABEL", contentPage.pageLabel)
        // Index and number are sent as their toString text, so an index of 0 becomes "0".
        addParameter("PAGE_INDEX", contentPage.pageIndex.toString())
        addParameter("PAGE_NUMBER", contentPage.pageNumber.toString())
        // Title and section fall back to an empty string when getDisplayText returns null, so both
        // keys are always added.
        addParameter("PAGE_TITLE", ContentBundleUtils.getDisplayText(contentPage.titles).orEmpty())
        addParameter("PAGE_SECTION", ContentBundleUtils.getDisplayText(contentPage.sections).orEmpty())

        addParameter("ARTICLE_ID", articleId)
        // The visibility value is sent as given in Double.toString form, so 0.75 is sent as
        // "0.75".
        addParameter("PERCENTAGE_IN_VIEW", visibility.toString())
    }

    companion object
}
