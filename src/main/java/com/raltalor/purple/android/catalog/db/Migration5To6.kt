/*
 * Upgrades the catalog database from schema 5 to 6 by adding a nullable INTEGER sort_index column
 * to five tables, then copying each row's index value into it.
 */
package com.raltalor.purple.android.catalog.db

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds 'sort_index' column to the catalog tables and fills it with the values
 * of the 'index' column.
 */
object Migration5To6 : CatalogMigration(5, 6) {

    /**
     * All five ALTER statements run before any UPDATE, because each UPDATE needs its table's new
     * column to already exist or it fails.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "issues", "sort_index"))
        database.execSQL(
            String.format(
                "ALTER TABLE %s ADD COLUMN %s INTEGER;",
                "preview_issues",
                "sort_index"
            )
        )
        database.execSQL(
            String.format(
                "ALTER TABLE %s ADD COLUMN %s INTEGER;",
                "promo_contents",
                "sort_index"
            )
        )
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "subscriptions", "sort_index"))
        database.execSQL(
            String.format(
                "ALTER TABLE %s ADD COLUMN %s INTEGER;",
                "publications",
                "sort_index"
            )
        )
        // The index column is backquoted because INDEX is an SQL keyword; rows whose index is NULL
        // get a NULL sort_index.
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "issues", "sort_index"))
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "preview_issues", "sort_index"))
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "promo_contents", "sort_index"))
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "subscriptions", "sort_index"))
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "publications", "sort_index"))
    }
}
