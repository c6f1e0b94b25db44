/*
 * Maps each content state from the view model's flow onto the presenter fragment. Idle shows the
 * progress bar, Loaded applies the issue list, Error navigates up, and Loading leaves the view
 * unchanged.
 */
package com.raltalor.purple.android.presenter.storytelling

import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.flow.FlowCollector

internal class ViewStateCollector(private val fragment: MultiIssueContentPresenterFragment) :
    FlowCollector<MultiIssueContentPresenterFragmentViewModel.ContentState> {

    override suspend fun emit(state: MultiIssueContentPresenterFragmentViewModel.ContentState) {
        when (state) {
            MultiIssueContentPresenterFragmentViewModel.ContentState.Loading -> { /* do nothing */
            }

            MultiIssueContentPresenterFragmentViewModel.ContentState.Idle -> {
                fragment.showProgressBar()
            }

            is MultiIssueContentPresenterFragmentViewModel.ContentState.Loaded -> {
                val issues = state.issues
                val issueId = fragment.currentIssueId
                // The fragment's current issue id takes precedence over the state's initial one. A
                // later Loaded emission therefore keeps the issue the fragment already reports,
                // and initialIssueId is used only while currentIssueId is null.
                fragment.applyIssues(issues, issueId ?: state.initialIssueId)
            }

            is MultiIssueContentPresenterFragmentViewModel.ContentState.Error -> {
                fragment.findNavController().navigateUp()
            }
        }
    }
}
