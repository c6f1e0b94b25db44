/*
 * Packs a BookmarkState and a ContentState into one Pair as a suspend function object, with the
 * bookmark state first and the content state second.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkState
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.ContentState

internal class IssuePagerFragmentViewModelGetBookmarkStateForContentClosure :
    suspend (BookmarkState, ContentState) -> Pair<BookmarkState, ContentState> {
    /**
     * Consumers read first as the bookmark state and second as the content state, so the order
     * must not change.
     */
    override suspend fun invoke(
        t1: BookmarkState,
        t2: ContentState,
    ) = t1 to t2
}
