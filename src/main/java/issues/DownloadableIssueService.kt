package issues

/**
 * Looks up the [Issue]s known to the catalog.
 */
interface DownloadableIssueService {
    /** The issue with the given id, or null if the catalog doesn't know it. */
    suspend fun getIssue(issueId: String): Issue?
}
