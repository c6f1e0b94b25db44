/*
 * Maps a local ContentState to the InstallStatus the catalog reports for content id, with outdated
 * always false. pending is true while the download is QUEUED, DOWNLOADING or PAUSING. error is set
 * only when the download is FAILED, by failureCause's enum name, so CatalogIssueStateError needs a
 * constant of each such name or valueOf throws.
 */
package com.raltalor.purple.android.catalog.graphql

import com.raltalor.purple.android.content.IssueDownloadState
import com.raltalor.purple.android.content.IssueInstallState
import contentstate.ContentState
import installstatus.InstallStatus

/**
 * The [InstallStatus] of the catalog's content [id] whose content package is in [contentState].
 */
fun convertContentState(contentState: ContentState, id: String): InstallStatus = InstallStatus(
    id = id,
    installState = when (contentState.installState) {
        // Every install state other than these two becomes INCOMPLETE.
        IssueInstallState.NOT_INSTALLED -> CatalogIssueInstallState.NOT_INSTALLED
        IssueInstallState.COMPLETELY_INSTALLED -> CatalogIssueInstallState.COMPLETE
        else -> CatalogIssueInstallState.INCOMPLETE
    },
    outdated = false,
    pending = contentState.downloadState in setOf(IssueDownloadState.QUEUED, IssueDownloadState.DOWNLOADING, IssueDownloadState.PAUSING),
    progress = contentState.downloadProgressPercentage,
    error = contentState.failureCause
        ?.takeIf { contentState.downloadState == IssueDownloadState.FAILED }
        ?.let { CatalogIssueStateError.valueOf(it.name) },
)
