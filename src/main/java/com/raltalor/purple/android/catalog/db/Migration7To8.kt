/*
 * Upgrades the catalog schema from 7 to 8 by adding a TEXT alias column to issues, which is NULL
 * on existing rows.
 */
package com.raltalor.purple.android.catalog.db

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds 'alias' column to issue table
 */
object Migration7To8 : CatalogMigration(7, 8) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "issues", "alias"))
    }
}
