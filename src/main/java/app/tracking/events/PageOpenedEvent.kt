/*
 * Page-opened event whose key is the type plus _PAGE_OPENED, so type "PRESENTER" gives
 * "PRESENTER_PAGE_OPENED". It adds the issue parameters, then page parameters from the content,
 * then the caller's extra pairs.
 */
package app.tracking.events

import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.tracking.addIssueParameters
import com.raltalor.purple.android.tracking.addPageParameters
import issues.Issue

class PageOpenedEvent(
    type: String,
    issue: Issue,
    content: Content,
    additionalParameters: Map<String, String> = emptyMap()
) : AbstractAppEvent("${type}_PAGE_OPENED") {
    init {
        addIssueParameters(issue)
        addPageParameters(content)

        additionalParameters.forEach {
            addParameter(it.key, it.value)
        }
    }
}
