/*
 * Moves the bookmarks table from schema version 30 to 31 by renaming the old table aside, creating
 * the new one, copying every row across and dropping the old copy. The four statements have to run
 * in this order: the rename frees the name for CREATE, and the copy reads the renamed table before
 * it is dropped.
 */
package app.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Recreates the bookmarks table, copying the old `content_id` column into the new `issue_id` column.
 */
object BookmarksMigration30To31 : Migration(30, 31) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE bookmarks RENAME TO bookmarks_pre31")
        database.execSQL(
            "CREATE TABLE `bookmarks` (`id` TEXT NOT NULL, `issue_id` TEXT, `content_name` TEXT, `issue_type` TEXT NOT NULL, `section` TEXT, `title` TEXT, `page` INTEGER, `page_label` TEXT, `note` TEXT, `thumbnail_path` TEXT, `presenter` TEXT, `state` BLOB, `created` INTEGER, `legacy` INTEGER NOT NULL, `pageId` TEXT, `pageAlias` TEXT, `sharingEnabled` INTEGER NOT NULL, `sharingText` TEXT, `sharingUrl` TEXT, `customData` TEXT NOT NULL, PRIMARY KEY(`id`))"
        )
        // Columns are matched by position, so each old content_id value lands in issue_id; all
        // other columns keep their names and values.
        database.execSQL(
            "INSERT INTO bookmarks(`id`, `issue_id`, `content_name`, `issue_type`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`, `presenter`, `state`, `created`, `legacy`, `pageId`, `pageAlias`, `sharingEnabled`, `sharingText`, `sharingUrl`, `customData`) SELECT `id`, `content_id`, `content_name`, `issue_type`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`, `presenter`, `state`, `created`, `legacy`, `pageId`, `pageAlias`, `sharingEnabled`, `sharingText`, `sharingUrl`, `customData` FROM bookmarks_pre31;"
        )
        database.execSQL("DROP TABLE bookmarks_pre31")
    }
}
