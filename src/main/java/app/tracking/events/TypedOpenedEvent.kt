/*
 * Opened event whose key depends on the issue's preview flag. It adds the issue's parameters, then
 * each caller-supplied pair.
 */
package app.tracking.events

import com.raltalor.purple.android.tracking.addIssueParameters
import issues.Issue

class TypedOpenedEvent(
    type: String,
    issue: Issue,
    additionalParameters: Map<String, String> = emptyMap()
) : AbstractAppEvent(buildEventKey(type, issue)) {
    companion object {
        /**
         * Lives in the companion so it can run in the superclass constructor call, before the
         * instance exists. For example, type "ARTICLE" gives "ARTICLE_OPENED", or
         * "ARTICLE_PREVIEW_OPENED" for a preview issue.
         */
        fun buildEventKey(type: String, issue: Issue): String = buildString {
            append(type)
            if (issue.isPreview) {
                append("_PREVIEW")
            }
            append("_OPENED")
        }
    }

    init {
        addIssueParameters(issue)

        additionalParameters.forEach {
            addParameter(it.key, it.value)
        }
    }
}
