/*
 * Room database for PurpleBookmark entities that exposes their DAO.
 */
package com.raltalor.purple.android.app.purple.bookmarks

import androidx.room.Database
import androidx.room.RoomDatabase
import com.raltalor.purple.android.bookmarks.PurpleBookmark

/**
 * Room checks version 31 against the database on the device, so entity changes need a higher
 * version.
 */
@Database(entities = [PurpleBookmark::class], version = 31, exportSchema = false)
abstract class BookmarkDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao

    companion object
}
