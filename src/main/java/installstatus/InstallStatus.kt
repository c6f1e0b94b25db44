package installstatus

import com.raltalor.purple.android.catalog.graphql.CatalogIssueInstallState
import com.raltalor.purple.android.catalog.graphql.CatalogIssueStateError

/**
 * How far the content [id] of the catalog is on the device: installed, outdated (an older version), [pending] (its
 * download queued or running, [progress] percent done) or failed with [error].
 */
data class InstallStatus(
    val id: String,
    val installState: CatalogIssueInstallState,
    val outdated: Boolean,
    val pending: Boolean,
    val progress: Int,
    val error: CatalogIssueStateError?,
)
