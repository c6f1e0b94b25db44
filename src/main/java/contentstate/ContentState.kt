package contentstate

import com.raltalor.purple.android.content.IssueDownloadFailedCause
import com.raltalor.purple.android.content.IssueDownloadState
import com.raltalor.purple.android.content.IssueInstallState

/**
 * State of the content of an issue on the device: how far it is installed and what its download does.
 */
data class ContentState(
    val installState: IssueInstallState = IssueInstallState.NOT_INSTALLED,
    val downloadState: IssueDownloadState = IssueDownloadState.IDLE,
    val downloadProgressPercentage: Int = 0,
    /** true if a content package was created for the content by the change to this state */
    val createdNewContentPackage: Boolean = false,
    val failureCause: IssueDownloadFailedCause? = null,
)
