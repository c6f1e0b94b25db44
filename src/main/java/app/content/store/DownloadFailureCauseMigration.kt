/*
 * Room migration from schema version 2 to 3 that has the DatabaseMigrations helper add a
 * failureCause TEXT column to package_downloads.
 */
package app.content.store

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.raltalor.purple.android.commons.persistence.DatabaseMigrations

internal object DownloadFailureCauseMigration : Migration(2, 3) {

    override fun migrate(db: SupportSQLiteDatabase) {
        DatabaseMigrations
            .table("package_downloads")
            .addColumn("failureCause", "TEXT", false, 0, null)
            .execute(db)
    }
}
