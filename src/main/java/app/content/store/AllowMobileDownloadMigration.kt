/*
 * Room migration from schema version 1 to 2 that has the DatabaseMigrations helper drop the
 * allowDownloadOnMobile column of package_downloads, run on Room's database.
 */
package app.content.store

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.raltalor.purple.android.commons.persistence.DatabaseMigrations

internal object AllowMobileDownloadMigration : Migration(1, 2) {

    override fun migrate(db: SupportSQLiteDatabase) {
        DatabaseMigrations
            .table("package_downloads")
            .dropColumn("allowDownloadOnMobile")
            .execute(db)
    }
}
