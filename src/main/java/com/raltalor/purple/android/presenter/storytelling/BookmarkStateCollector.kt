/*
 * Renders the issue state emitted by the view model into the fragment. It shows progress while
 * loading, hands over the issue and its table-of-contents configuration once loaded, and shows the
 * error on failure. When the first issue arrives, it also sends an opened tracking event built
 * from the parameters the fragment was opened with.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.IssueState as BookmarkState

import issues.Issue

import kotlinx.coroutines.flow.FlowCollector

import app.tracking.events.TypedOpenedEvent

internal class BookmarkStateCollector(
    private val fragment: IssuePagerFragment,
) : FlowCollector<BookmarkState> {

    override suspend fun emit(value: BookmarkState) {
        when (value) {
            BookmarkState.Loading -> {
                fragment.showLoadingProgress()
            }
            is BookmarkState.Loaded -> {
                val currentIssue = value.issue
                val tocConfiguration = value.tocConfiguration
                val existingAdapter = fragment.pagerAdapter
                // This check reads the adapter before setIssue is called below. The opened event
                // is therefore only sent while there is no adapter or its issue is still null.
                val existingIssueNull = existingAdapter?.issue == null
                if (existingIssueNull) {
                    trackOpenIssueEvent(currentIssue)
                }
                fragment.setIssue(currentIssue)
                fragment.setTocConfiguration(tocConfiguration)
            }
            is BookmarkState.Failed -> {
                fragment.showError(value.error)
            }
        }
    }

    private fun trackOpenIssueEvent(currentIssue: Issue) {
        // The event's source and extra parameters come from the tracking config in the fragment's
        // open parameters.
        val data = fragment.openContentParams.trackingConfig
        fragment.trackingManager.trackEvent(
            TypedOpenedEvent(
                data.source,
                currentIssue,
                data.parameters,
            )
        )
    }
}
