/*
 * Turns a pair of bookmark state and content state into a stream of bookmark UI states, and
 * forwards every value of that stream to the given collector. Content that is loading or failed
 * hides the bookmark UI. For ready content, the bookmark state picks the UI state. Only a loaded
 * bookmark with bookmarking enabled leads to a live repository query for the current page.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkState
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkUiState
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.ContentState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class IssuePagerFragmentViewModelGetBookmarkStateForContentInlinedFlatMapLatestClosure(
    private val model: IssuePagerFragmentViewModel,
    private val content: Content
) : suspend (FlowCollector<BookmarkUiState>, Pair<BookmarkState, ContentState>) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<BookmarkUiState>,
        it: Pair<BookmarkState, ContentState>
    ) {
        // Each branch yields a Flow; the fixed branches emit exactly one value and then complete.
        val flow = when (it.second) {
            ContentState.Loading,
            ContentState.Failed,
            -> flowOf(BookmarkUiState.Hidden)

            ContentState.Ready -> {
                when (val state = it.first) {
                    BookmarkState.None -> flowOf(BookmarkUiState.Unavailable)

                    is BookmarkState.Pending -> flowOf(BookmarkUiState.Disabled)

                    is BookmarkState.Loaded -> {
                        val bookmark = state.bookmark
                        if (bookmark.isBookmarkingDisabled()) {
                            flowOf(BookmarkUiState.Disabled)
                        } else {
                            val pageId = content.pageIndex
                            val id = bookmark.getId()
                            // The query is scoped by the bookmark's id plus the content's page
                            // index, and each list it emits is wrapped as Bookmarks.
                            val flow = model.bookmarkRepository.observeBookmarksForPage(id, pageId)
                            flow.map {
                                BookmarkUiState.Bookmarks(it)
                            }
                        }
                    }
                }
            }
        }
        // emitAll suspends until the chosen flow completes, so this call runs as long as the
        // repository flow keeps emitting.
        collector.emitAll(flow)
    }
}
