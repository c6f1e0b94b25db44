package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkState

import content.Issue

import extensions.map

import kotlinx.coroutines.flow.FlowCollector

import tracking.OpenIssueEvent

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
        }.map()
    }

    private fun trackOpenIssueEvent(currentIssue: Issue) {
        val data = fragment.openContentParams.trackingConfig
        fragment.trackingManager.trackEvent(
            OpenIssueEvent(
                idProvider = data.id,
                issue = currentIssue,
                origin = data.origin,
            )
        )
    }
}
