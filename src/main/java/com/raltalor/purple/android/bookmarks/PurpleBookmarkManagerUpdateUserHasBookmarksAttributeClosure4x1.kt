/*
 * Produces, when invoked, a message combining the has-bookmarks flag and bookmark count.
 */
package com.raltalor.purple.android.bookmarks

internal class PurpleBookmarkManagerUpdateUserHasBookmarksAttributeClosure4x1(private val hasBookmarks: Boolean, private val count: Long) : () -> Any? {
    override fun invoke(): Any? {
        // For true and 3, this returns "Updating user attribute: true (Count: 3)".
        return "Updating user attribute: $hasBookmarks (Count: $count)"
    }
}
