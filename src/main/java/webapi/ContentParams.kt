package webapi

import com.raltalor.purple.android.catalog.graphql.CatalogIssueInstallState
import com.raltalor.purple.android.catalog.graphql.CatalogIssueStateError
import com.raltalor.purple.android.ui.web.DisplayMode
import com.raltalor.purple.android.ui.web.content.ElementAlignment
import installstatus.InstallStatus

// Parameters and answers of the content interface (`_content`).

/** Names one content of the catalog. */
data class ContentIdParams(
    val contentId: String?,
)

/** The content state listener of [contentId] in [version]. */
data class ContentStateParams(
    val contentId: String,
    val version: Int,
)

/** The contents whose states are asked for. */
data class ContentVersionsParams(
    val contentVersions: List<IssueRef>?,
)

/** A content of the catalog in a version. */
data class IssueRef(
    val contentId: String,
    val version: Int,
)

/** The contents to bring up to date with the catalog. */
data class SyncParams(
    val contentIds: List<String>?,
)

/**
 * Parameters of `open`: the issue ([issueIds], one), where to open it, how to show it and how the opening is tracked;
 * with [localOnly] only downloaded issues are opened.
 */
data class OpenParams(
    val issueIds: List<String>?,
    val initialIssue: InitialIssueParams? = null,
    val display: DisplayParams? = null,
    val tracking: TrackingParams? = null,
    val localOnly: Boolean = false,
)

/** The issue to open first and its page. */
data class InitialIssueParams(
    val id: String?,
    val page: InitialPageParams? = null,
)

/** The page to open first: by id, alias or index, scrolled to [element]. */
data class InitialPageParams(
    val pageId: String? = null,
    val pageAlias: String? = null,
    val pageIndex: Int? = null,
    val element: InitialElementParams? = null,
)

/** An element of the page to open, aligned as [alignment] says. */
data class InitialElementParams(
    val id: String?,
    val alignment: ElementAlignment? = null,
)

/** How the opened issue is shown. */
data class DisplayParams(
    val displayMode: DisplayMode? = null,
    val showBackButton: Boolean? = null,
)

/** How the opening is tracked: the source [type] and extra parameters. */
data class TrackingParams(
    val type: String?,
    val optionalParams: Map<String?, String?>? = null,
)

/** The state of a content of the catalog on the device, as the page gets it. */
data class IssueInstallInfo(
    val id: String,
    val installState: CatalogIssueInstallState,
    val outdated: Boolean,
    val pending: Boolean,
    val progress: Int,
    val error: CatalogIssueStateError?,
)

fun InstallStatus.toInstallInfo(): IssueInstallInfo = IssueInstallInfo(id, installState, outdated, pending, progress, error)
