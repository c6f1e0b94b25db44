/*
 * Upgrades the catalog schema from 8 to 9 by creating toc_settings, which holds at most one row
 * per publication.
 */
package com.raltalor.purple.android.catalog.db

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Creates the `toc_settings` table
 */
object Migration8To9 : CatalogMigration(8, 9) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // ON DELETE CASCADE deletes a publication's settings row along with the publication, and
        // DEFERRABLE INITIALLY DEFERRED checks the reference only at commit.
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS toc_settings
            (
                publication_id TEXT PRIMARY KEY,
                page_labels_enabled INTEGER,
                style TEXT,
                FOREIGN KEY (publication_id) REFERENCES publications(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED
            );
            """.trimIndent()
        )
    }
}
