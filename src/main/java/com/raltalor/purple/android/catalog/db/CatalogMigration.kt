package com.raltalor.purple.android.catalog.db

import androidx.room.migration.Migration

/**
 * A [Migration] of the catalog database from [startVersion] to [endVersion].
 */
abstract class CatalogMigration(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion)
