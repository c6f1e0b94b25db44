package com.raltalor.purple.android.bookmarks

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * [Bookmark] stored in the table `bookmarks` of the bookmark database (schema version 31).
 */
@Entity(tableName = "bookmarks")
data class PurpleBookmark(
    @PrimaryKey
    override val id: String,
    @ColumnInfo(name = "issue_id")
    override val contentId: String? = null,
    @ColumnInfo(name = "content_name")
    override val contentName: String? = null,
    @ColumnInfo(name = "issue_type")
    val issueType: String,
    override val section: String? = null,
    override val title: String? = null,
    override val page: Int? = null,
    @ColumnInfo(name = "page_label")
    override val pageLabel: String? = null,
    override val note: String? = null,
    @ColumnInfo(name = "thumbnail_path")
    var screenshotPath: String? = null,
    val presenter: String? = null,
    val state: ByteArray? = null,
    val created: Long? = null,
    val legacy: Boolean = false,
    val pageId: String? = null,
    val pageAlias: String? = null,
    val sharingEnabled: Boolean = false,
    val sharingText: String? = null,
    val sharingUrl: String? = null,
    val customData: String = "{}",
) : Bookmark
