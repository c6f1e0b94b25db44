/*
 * Turns each toast state emitted by the view model into a toast on the fragment. Info shows the
 * bookmark-added toast and Warning shows the bookmark-removed toast, with no other work done per
 * emission.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.ToastState

import kotlinx.coroutines.flow.FlowCollector

internal class ToastStateCollector(
    private val fragment: IssuePagerFragment,
) : FlowCollector<ToastState> {

    override suspend fun emit(value: ToastState) {
        when (value) {
            ToastState.Info -> fragment.showBookmarkAddedToast()
            ToastState.Warning -> fragment.showBookmarkRemovedToast()
        }
    }
}
