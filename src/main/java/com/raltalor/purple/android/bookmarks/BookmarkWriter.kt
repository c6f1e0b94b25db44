/*
 * Generic write contract: save stores an object, and remove returns an Int result.
 */
package com.raltalor.purple.android.bookmarks

interface BookmarkWriter<T> {
    fun save(obj: T)

    fun remove(obj: T): Int
}
