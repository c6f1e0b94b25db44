package bundler

import android.os.Bundle
import issues.Issue

/**
 * The metadata of an issue that its storytelling pages get through the `_metadata` JavaScript interface
 * (beside the page's own page_* values).
 */
object MetadataBundler {
    @JvmStatic
    fun create(issue: Issue): Bundle = Bundle().apply {
        putString("issue_id", issue.id)
        putString("issue_name", issue.name)
        putString("issue_version", issue.version.toString())
        putString("content_id", issue.contentId)
        putString("publication_id", issue.publication.id)
        putString("publication_name", issue.publication.name)
    }
}
