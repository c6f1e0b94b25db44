/*
 * Room migration from schema version 5 to 6 that rewrites two stored download state values in
 * place.
 */
package app.content.store

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object DownloadStateResetMigration : Migration(5, 6) {

    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("UPDATE package_downloads SET state = 'QUEUED' WHERE state = 'IDLE'")
        // Rows left mid-cancellation are marked FAILED.
        db.execSQL("UPDATE package_downloads SET state = 'FAILED' WHERE state = 'CANCELLING'")
    }
}
