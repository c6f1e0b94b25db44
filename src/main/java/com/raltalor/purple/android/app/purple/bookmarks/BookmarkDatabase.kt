package com.raltalor.purple.android.app.purple.bookmarks

import androidx.room.RoomDatabase

abstract class BookmarkDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao

    companion object
}
