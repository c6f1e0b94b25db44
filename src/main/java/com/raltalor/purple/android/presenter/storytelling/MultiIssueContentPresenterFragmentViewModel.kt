/*
 * Resolves the issue ids from the open-content params into issues and publishes the outcome as a
 * read-only state flow. The work starts in init, in a coroutine tied to the view model's scope, so
 * no call is needed to trigger it. A successful pass yields Loaded with the resolved issues in id
 * order plus the optional initial issue id; an exception from any lookup yields Error.
 */
package com.raltalor.purple.android.presenter.storytelling

import androidx.lifecycle.viewModelScope

import com.raltalor.purple.android.BaseViewModel
import com.raltalor.purple.android.kiosk.OpenContentParams

import downloads.DownloadableIssueService

import issues.Issue

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

open class MultiIssueContentPresenterFragmentViewModel(
    private val downloadableIssueService: DownloadableIssueService,
    private val openContentParams: OpenContentParams
) : BaseViewModel() {

    sealed class ContentState {
        object Loading : ContentState()
        object Idle : ContentState()
        data class Loaded(
            val issues: List<Issue>,
            val initialIssueId: String? = null
        ) : ContentState()

        data class Error(val throwable: Throwable) : ContentState()
    }

    private val mutableState = MutableStateFlow<ContentState>(ContentState.Loading)
    val state: StateFlow<ContentState> = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            try {
                // Ids that do not resolve to an issue are skipped.
                val issues = openContentParams.issueIds.mapNotNull { issueId ->
                    downloadableIssueService.getIssue(issueId)
                }
                mutableState.value =
                    ContentState.Loaded(issues, openContentParams.initialIssueInfo?.issueId)
            } catch (e: Exception) {
                // One failing id discards every issue already resolved, so the state becomes Error
                // rather than a partial Loaded.
                mutableState.value = ContentState.Error(e)
            }
        }
    }
}
