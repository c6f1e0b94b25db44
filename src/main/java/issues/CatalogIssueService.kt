/*
 * Looks issues up by id in the GraphQL catalog repository and defines the plain catalog issue and
 * publication values; catalog issues report no purchase options and use their publication date as
 * the fallback timestamp.
 */
package issues

import catalogmodel.PurchasableIssue
import com.raltalor.purple.android.catalog.db.catalog.CatalogPurchaseOption
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import javax.inject.Inject

/**
 * The [DownloadableIssueService] of the program: looks issues up in the catalog.
 */
class CatalogIssueService @Inject constructor(
    private val catalogRepository: GraphQLCatalogRepository
) : DownloadableIssueService {

    /**
     * Returns whatever the repository gives, with no caching or mapping here.
     */
    override suspend fun getIssue(issueId: String): Issue? = catalogRepository.fetchIssue(issueId)

    /** An issue as the catalog describes it. */
    data class CatalogIssue(
        override val id: String,
        override val name: String,
        override val contentId: String,
        override val version: Int,
        override val isPreview: Boolean = false,
        override val isLocked: Boolean = false,
        override val properties: Map<String, String> = emptyMap(),
        override val parameters: Map<String, String> = emptyMap(),
        override val publication: CatalogPublication,
        val publicationDate: Long = 0L,
    ) : PurchasableIssue {
        /** The catalog's issue answer tells no purchase options. */
        override val purchaseOptions: List<CatalogPurchaseOption>
            get() = emptyList()

        // When publicationDate is left at its default of 0, the fallback timestamp is 0.
        override fun getFallbackTimestamp(): Long = publicationDate
    }

    /**
     * A publication as the catalog describes it; properties and parameters default to empty maps.
     */
    data class CatalogPublication(
        override val id: String,
        override val name: String,
        override val properties: Map<String, String> = emptyMap(),
        override val parameters: Map<String, String> = emptyMap(),
    ) : Publication
}
