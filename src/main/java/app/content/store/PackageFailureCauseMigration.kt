/*
 * Room migration from schema version 4 to 5 that adds a TEXT column named failureCause to the
 * packages table through the DatabaseMigrations builder.
 */
package app.content.store

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.raltalor.purple.android.commons.persistence.DatabaseMigrations

internal object PackageFailureCauseMigration : Migration(4, 5) {

    override fun migrate(db: SupportSQLiteDatabase) {
        DatabaseMigrations
            .table("packages")
            .addColumn("failureCause", "TEXT", false, 0, null)
            .execute(db)
    }
}
