/*
 * Upgrades the catalog schema from version 6 to 7 by adding an integer number_of_pages column to
 * content_bundles, which reads 0 on existing rows.
 */
package com.raltalor.purple.android.catalog.db

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds 'number_of_pages' column to content bundle table
 */
object Migration6To7 : CatalogMigration(6, 7) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0;", "content_bundles", "number_of_pages"))
    }
}
