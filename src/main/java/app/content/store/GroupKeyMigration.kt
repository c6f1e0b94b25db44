/*
 * Migrates schema version 6 to 7 by adding a groupKey TEXT column to package_downloads through raw
 * SQL.
 */
package app.content.store

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object GroupKeyMigration : Migration(6, 7) {

    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE package_downloads ADD COLUMN groupKey TEXT;")
    }
}
