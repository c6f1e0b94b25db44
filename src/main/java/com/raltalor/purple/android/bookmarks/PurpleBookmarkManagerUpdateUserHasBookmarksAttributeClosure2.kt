/*
 * When invoked, returns a fixed message naming updateUserHasBookmarksAttribute.
 */
package com.raltalor.purple.android.bookmarks

internal object PurpleBookmarkManagerUpdateUserHasBookmarksAttributeClosure2 : () -> Any? {
    override fun invoke(): Any? {
        return "updateUserHasBookmarksAttribute"
    }
}
