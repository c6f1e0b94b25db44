/*
 * Checks the bookmarks migration from schema 30 to 31 on a database that starts with the version
 * 30 table. The test creates that table, inserts one row, runs BookmarksMigration30To31.migrate by
 * hand and reads the row back. It then checks that the value of content_id now sits in issue_id,
 * that the other columns are unchanged, and that no bookmarks_pre31 table is left behind.
 */
package app.database.migrations

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BookmarksMigration30To31Test {

    @Test
    fun `moves content_id into issue_id and keeps the rows`() {
        // A null name gives an in-memory database, so each run starts empty. The callback's
        // version 30 makes onCreate build the version 30 schema.
        val config = SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
            .name(null)
            .callback(object : SupportSQLiteOpenHelper.Callback(30) {
                override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL(
                    "CREATE TABLE `bookmarks` (`id` TEXT NOT NULL, `content_id` TEXT, `content_name` TEXT, `issue_type` TEXT NOT NULL, `section` TEXT, `title` TEXT, `page` INTEGER, `page_label` TEXT, `note` TEXT, `thumbnail_path` TEXT, `presenter` TEXT, `state` BLOB, `created` INTEGER, `legacy` INTEGER NOT NULL, `pageId` TEXT, `pageAlias` TEXT, `sharingEnabled` INTEGER NOT NULL, `sharingText` TEXT, `sharingUrl` TEXT, `customData` TEXT NOT NULL, PRIMARY KEY(`id`))"
                )

                // The database is new, so only onCreate runs; the migration is called directly
                // below.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
            })
            .build()
        val db = FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
        // The row fills every NOT NULL column (id, issue_type, legacy, sharingEnabled,
        // customData), and content_id holds the value the migration must carry over.
        db.execSQL(
            "INSERT INTO bookmarks(id, content_id, issue_type, title, page, legacy, sharingEnabled, customData) " +
                "VALUES ('b1', 'issue-7', 'ISSUE', 'Cover', 3, 0, 1, '{}')"
        )

        BookmarksMigration30To31.migrate(db)

        db.query("SELECT id, issue_id, title, page, sharingEnabled FROM bookmarks").use {
            assertEquals(1, it.count)
            it.moveToFirst()
            // getString reads each column as text, so page 3 and sharingEnabled 1 compare as "3"
            // and "1".
            assertEquals(listOf("b1", "issue-7", "Cover", "3", "1"), (0..4).map(it::getString))
        }
        // After the migration, no table named bookmarks_pre31 may remain.
        db.query("SELECT name FROM sqlite_master WHERE name = 'bookmarks_pre31'").use { assertEquals(0, it.count) }
    }
}
