/*
 * Room migration from schema version 3 to 4 that has the DatabaseMigrations helper add a url TEXT
 * column to package_bundles.
 */
package app.content.store

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.raltalor.purple.android.commons.persistence.DatabaseMigrations

internal object BundleUrlMigration : Migration(3, 4) {

    override fun migrate(db: SupportSQLiteDatabase) {
        DatabaseMigrations
            .table("package_bundles")
            .addColumn("url", "TEXT", false, 0, null)
            .execute(db)
    }
}
