/*
 * Contract for keeping each content id's soft bookmark state as bytes and tracking the last
 * content id, with Listener called on changes.
 */
package com.raltalor.purple.android.bookmarks

interface SoftBookmarkManager {
    fun getLastContentId(): String?

    fun removeSoftBookmark(contentId: String)

    fun restoreSoftBookmark(contentId: String): ByteArray?

    fun saveSoftBookmark(contentId: String, state: ByteArray)

    fun setLastContentId(contentId: String)

    fun clear()

    interface Listener {
        fun onChanged()
    }
}
