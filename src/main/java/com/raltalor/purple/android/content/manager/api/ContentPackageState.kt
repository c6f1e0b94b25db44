package com.raltalor.purple.android.content.manager.api

import com.raltalor.purple.android.content.DownloadState
import com.raltalor.purple.android.content.manager.database.DownloadFailureCause

/**
 * State of a content package as seen by the users of the content manager.
 */
sealed class ContentPackageState {

    /** No package of this id and version is stored. */
    object NotStoredState : ContentPackageState()

    /** The package was added and waits to be indexed. */
    object IndexingQueuedState : ContentPackageState()

    /** The package files are being indexed; [isQueued] if a download waits for the indexing. */
    data class IndexingState(val isQueued: Boolean) : ContentPackageState()

    /** Indexing the package failed. */
    data class IndexingFailedState(val failureCause: DownloadFailureCause?) : ContentPackageState()

    /** The package is incomplete: its download is in [downloadState] with [progress] percent. */
    data class DownloadingState(
        val downloadState: DownloadState,
        val isPaused: Boolean,
        val progress: Int,
        val failureCause: DownloadFailureCause?,
    ) : ContentPackageState()

    /** All files of the package are stored. */
    object InstalledState : ContentPackageState()

    /** The package lies on a storage that is not available now. */
    object UnavailableState : ContentPackageState()
}
