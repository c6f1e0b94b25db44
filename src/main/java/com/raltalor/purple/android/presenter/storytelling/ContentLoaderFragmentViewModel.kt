/*
 * Turns the opened content id into one final screen state: Loading, then either Loaded with the
 * issue and its content bundle, or one of the Error cases. Loading starts once, during
 * construction, in viewModelScope. It looks up the issue, waits on the content manager's state for
 * that issue version, and only then reads the bundle. Failures are sorted by where they arise: a
 * missing or locked issue, the cause of a failed download, a bundle that cannot be read, or
 * anything else.
 */
package com.raltalor.purple.android.presenter.storytelling

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.content.IssueDownloadFailedCause
import com.raltalor.purple.android.content.IssueDownloadState
import com.raltalor.purple.android.content.IssueInstallState
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.storytellingengine.android.StorytellingState
import content.ContentBundleLoader
import issues.DownloadableIssueService
import issues.Issue
import issues.issueIdFromContentId
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import mu.KLogging
import presenter.PresenterContext

/**
 * Resolves the issue of the opened content, waits until its content is on the device, loads its content bundle
 * and keeps the reading state of the content.
 */
class ContentLoaderFragmentViewModel @Inject constructor(
    private val openContentParams: OpenContentParams,
    private val downloadableIssueService: DownloadableIssueService,
    private val issueContentManager: IssueContentManager,
    private val contentBundleLoader: ContentBundleLoader,
    private val stateStore: PresenterContext.StateStore,
) : ViewModel() {

    private val contentId = openContentParams.contentId

    private val mutableState = MutableStateFlow<State>(State.Idle)

    val state: StateFlow<State> = mutableState

    /**
     * Must stay below contentId and mutableState, which are initialized in declaration order
     * before load uses them; observers therefore see Loading from the start rather than Idle.
     */
    init {
        load()
    }

    private fun load() {
        mutableState.value = State.Loading
        viewModelScope.launch {
            mutableState.value = try {
                val issue = downloadableIssueService.getIssue(issueIdFromContentId(contentId))
                // A locked issue is treated like a missing one, and nothing is awaited for it.
                if (issue == null || issue.isLocked) {
                    State.Error.ContentNotAvailable
                } else {
                    // A non-null error from awaitContent becomes the state; only null, meaning the
                    // content is installed, leads on to loading the bundle.
                    awaitContent(issue) ?: State.Loaded(issue, loadContentBundle())
                }
            } catch (e: ContentCorruptException) {
                logger.warn(e) { "Content bundle of $contentId is corrupt" }
                State.Error.ContentCorrupt
            } catch (e: Exception) {
                logger.warn(e) { "Could not load content $contentId" }
                State.Error.Unknown(e)
            }
        }
    }

    /**
     * Waits until the content of [issue] is installed; returns the error if its download fails.
     */
    private suspend fun awaitContent(issue: Issue): State.Error? {
        // first suspends until a state ends the wait, and a partially installed issue already
        // counts as readable. If the flow completes without such a state, first throws and the
        // content ends as Unknown.
        val contentState = issueContentManager.observeContentState(contentId, issue.version).first {
            it.installState == IssueInstallState.COMPLETELY_INSTALLED ||
                it.installState == IssueInstallState.PARTIALLY_INSTALLED ||
                it.downloadState == IssueDownloadState.FAILED ||
                isNotDownloaded(it.installState, it.downloadState)
        }
        // Checked before the failure, because an idle, uninstalled issue will never arrive:
        // NOT_INSTALLED together with IDLE gives ContentNotAvailable at once.
        if (isNotDownloaded(contentState.installState, contentState.downloadState)) {
            return State.Error.ContentNotAvailable
        }
        if (contentState.downloadState != IssueDownloadState.FAILED) {
            return null
        }
        // For example, a FAILED download with cause NETWORK shows Network, and a payment or
        // not-found cause shows the content as not available; any other cause, or none at all,
        // becomes Unknown.
        return when (contentState.failureCause) {
            IssueDownloadFailedCause.NETWORK -> State.Error.Network
            IssueDownloadFailedCause.INSUFFICIENT_SPACE -> State.Error.InsufficientSpace
            IssueDownloadFailedCause.PAYMENT_REQUIRED, IssueDownloadFailedCause.NOT_FOUND -> State.Error.ContentNotAvailable
            else -> State.Error.Unknown(IOException("Download of $contentId failed"))
        }
    }

    /** Neither on the device nor on its way: the issue was not downloaded (or its download was removed). */
    private fun isNotDownloaded(installState: IssueInstallState, downloadState: IssueDownloadState) =
        installState == IssueInstallState.NOT_INSTALLED && downloadState == IssueDownloadState.IDLE

    /**
     * IOExceptions pass through unchanged, so load reports them as Unknown; any other exception is
     * wrapped so that load reports the bundle as corrupt.
     */
    private suspend fun loadContentBundle(): ContentBundle = try {
        contentBundleLoader.load(contentId)
    } catch (e: IOException) {
        throw e
    } catch (e: Exception) {
        throw ContentCorruptException(e)
    }

    /**
     * Keeps the reading state of the content, read again when the content is opened the next time.
     */
    fun saveStorytellingState(storytellingState: StorytellingState) {
        // A failed write is only logged; exceptions other than IOException reach the caller.
        try {
            stateStore.save(contentId, storytellingState.toBytes())
        } catch (e: IOException) {
            logger.warn(e) { "Could not save the reading state of $contentId" }
        }
    }

    private class ContentCorruptException(cause: Throwable) : Exception(cause)

    sealed class State {
        object Idle : State()

        object Loading : State()

        data class Loaded(val issue: Issue, val contentBundle: ContentBundle) : State()

        object Close : State()

        sealed class Error : State() {
            object Network : Error()

            object InsufficientSpace : Error()

            object ContentNotAvailable : Error()

            object ContentCorrupt : Error()

            data class Unknown(val throwable: Throwable) : Error()
        }
    }

    companion object : KLogging()
}
