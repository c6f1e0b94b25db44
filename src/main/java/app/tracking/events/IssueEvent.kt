/*
 * Base for issue events. It records the issue id and name, the product id for a ProductIssue
 * (empty when null), and the publication's id and name. It then adds every publication parameter
 * and every issue parameter, in that order.
 */
package app.tracking.events

import issues.Issue
import issues.ProductIssue
import java.util.Locale

abstract class IssueEvent(eventKey: String, downloadableIssue: Issue) : AbstractAppEvent(eventKey) {
    init {
        addParameter("ISSUE_ID", downloadableIssue.id)
        addParameter("ISSUE_NAME", downloadableIssue.name)

        if (downloadableIssue is ProductIssue) {
            addParameter("PRODUCT_ID", downloadableIssue.productId.orEmpty())
        }

        val publication = downloadableIssue.publication
        addParameter("PUBLICATION_ID", publication.id)
        addParameter("PUBLICATION_NAME", publication.name)

        publication.parameters.forEach { (key, value) ->
            val upperKey = key.uppercase(Locale.ROOT)
            addParameter(upperKey, value)
        }

        downloadableIssue.parameters.forEach { (key, value) ->
            val upperKey = key.uppercase(Locale.ROOT)
            addParameter(upperKey, value)
        }
    }

    companion object
}
