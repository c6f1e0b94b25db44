/*
 * When invoked, builds a message naming the issue whose bookmarks could not all be deleted.
 */
package com.raltalor.purple.android.bookmarks

internal class PurpleBookmarkManagerDeleteBookmarksForIssueClosure2x1(private val issueId: String) : () -> Any? {
    override fun invoke(): Any? {
        return "Could not delete all bookmarks for $issueId"
    }
}
