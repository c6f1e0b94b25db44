package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkMenuState

import extensions.map

import kotlinx.coroutines.flow.FlowCollector

internal class BookmarkMenuStateCollector(
    private val fragment: IssuePagerFragment,
) : FlowCollector<BookmarkMenuState> {

    override suspend fun emit(value: BookmarkMenuState) {
        when (value) {
            BookmarkMenuState.None -> {
                // nothing to do
            }
            BookmarkMenuState.Disabled -> {
                fragment.setBookmarkVisible(
                    visible = true,
                )
                fragment.bookmarkMenuItem?.isEnabled = false
            }
            BookmarkMenuState.Hidden -> {
                fragment.setBookmarkVisible(
                    visible = false,
                )
            }
            is BookmarkMenuState.Visible -> {
                if (value.bookmarks.isEmpty()) {
                    fragment.showAddBookmarkState()
                } else {
                    fragment.showRemoveBookmarkState()
                }
                fragment.setBookmarkVisible(
                    visible = true,
                )
            }
        }.map()
    }
}
