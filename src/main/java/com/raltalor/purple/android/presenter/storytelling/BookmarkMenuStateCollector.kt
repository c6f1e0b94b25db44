/*
 * Applies each bookmark menu state emitted by the view model to the fragment's bookmark menu item.
 * Depending on the state, it changes the item's visibility, its enabled flag, or whether it offers
 * adding or removing a bookmark.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkMenuState

import extensions.map

import kotlinx.coroutines.flow.FlowCollector

internal class BookmarkMenuStateCollector(
    private val fragment: IssuePagerFragment,
) : FlowCollector<BookmarkMenuState> {

    override suspend fun emit(value: BookmarkMenuState) {
        when (value) {
            // None leaves the menu item exactly as it is.
            BookmarkMenuState.None -> {
                // nothing to do
            }
            BookmarkMenuState.Disabled -> {
                fragment.setBookmarkMenuItemVisible(
                    visible = true,
                )
                // Visibility is set first. The enabled flag is only changed when bookmarkMenuItem
                // is not null.
                fragment.bookmarkMenuItem?.isEnabled = false
            }
            BookmarkMenuState.Hidden -> {
                fragment.setBookmarkMenuItemVisible(
                    visible = false,
                )
            }
            is BookmarkMenuState.Visible -> {
                // An empty bookmarks list selects the add mode, and one or more bookmarks select
                // the remove mode. The mode is chosen before the item is made visible.
                if (value.bookmarks.isEmpty()) {
                    fragment.showAddBookmarkMenuState()
                } else {
                    fragment.showRemoveBookmarkMenuState()
                }
                fragment.setBookmarkMenuItemVisible(
                    visible = true,
                )
            }
        }.map()
    }
}
