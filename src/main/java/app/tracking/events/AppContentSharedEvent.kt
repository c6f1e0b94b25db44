/*
 * Builds the APP_CONTENT_SHARED event by adding the content id and name, then the issue's
 * parameters through addIssueParameters, then each caller-supplied pair.
 */
package app.tracking.events

import com.raltalor.purple.android.tracking.addIssueParameters
import issues.Issue

class AppContentSharedEvent(
    contentId: String,
    contentName: String,
    issue: Issue,
    additionalParameters: Map<String, String> = emptyMap()
) : AbstractAppEvent("APP_CONTENT_SHARED") {
    init {
        addParameter("CONTENT_ID", contentId)
        addParameter("CONTENT_NAME", contentName)

        addIssueParameters(issue)

        // Caller pairs are added last, after the fixed and issue parameters.
        additionalParameters.forEach {
            addParameter(it.key, it.value)
        }
    }

    companion object
}
