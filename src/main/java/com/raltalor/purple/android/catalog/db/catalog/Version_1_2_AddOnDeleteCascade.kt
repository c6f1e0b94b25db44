/*
 * Room migration from schema 1 to 2 that rebuilds the issues and preview_issues tables so their
 * foreign keys cascade deletes from referenced parent rows. SQLite's ALTER TABLE cannot add
 * constraints to an existing table, so each table is renamed, recreated with the new constraints
 * and indices, refilled from the renamed copy, and the copy is then dropped. migrate runs the
 * issues rebuild before the preview_issues rebuild with foreign key enforcement switched off, and
 * switches it back on in finally whether or not a step threw.
 */
package com.raltalor.purple.android.catalog.db.catalog

import android.database.SQLException
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import mu.KotlinLogging

object Version_1_2_AddOnDeleteCascade : Migration(1, 2) {

    private val logger = KotlinLogging.logger {}

    /**
     * Rebuilds issues so that deleting a publication also deletes its issues. The column lists in
     * INSERT and SELECT are named explicitly, so values match by column name, not by position.
     */
    @Suppress("LongMethod")
    private fun migrateIssuesTable(database: SupportSQLiteDatabase) {
        // A renamed table keeps its indices under their old names. The index is dropped here so
        // that the later CREATE INDEX, which has no IF NOT EXISTS, can reuse the name instead of
        // failing.
        logger.debug { "migrateIssuesTable" }
        // 1: Update Table
        // Rename the current table
        database.execSQL("ALTER TABLE `issues` RENAME TO `issues_old`;")
        // Make sure there are no indices from the old table still names the same
        database.execSQL("DROP INDEX IF EXISTS `index_issues_publicationId`;")

        // Create the new table with ForeignKey constraint
        database.execSQL(
            "CREATE TABLE `issues` ("
                + "`id` TEXT NOT NULL, "
                + "`version` INTEGER NOT NULL, "
                + "`name` TEXT NOT NULL, "
                + "`alias` TEXT, "
                + "`externalId` TEXT, "
                + "`contentLength` INTEGER NOT NULL, "
                + "`publicationDate` INTEGER NOT NULL, "
                + "`productId` TEXT, "
                + "`isPurchasable` INTEGER NOT NULL, "
                + "`isPurchased` INTEGER NOT NULL, "
                + "`purchasedBy` TEXT NOT NULL, "
                + "`isComingSoon` INTEGER NOT NULL, "
                + "`deleteOnLogout` INTEGER NOT NULL, "
                + "`properties` TEXT NOT NULL, "
                + "`publicationId` TEXT NOT NULL, "
                + "PRIMARY KEY(`id`), "
                + "FOREIGN KEY(`publicationId`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE "
                + ")"
        )

        // Create Index
        database.execSQL(
            "CREATE INDEX `index_issues_publicationId` ON `issues` (`publicationId`)"
        )

        // Copy data from old table to new table
        database.execSQL(
            "INSERT INTO `issues`(`id`, `version`, `name`, `alias`, `externalId`, `contentLength`, `publicationDate`, `productId`, `isPurchasable`, `isPurchased`, `purchasedBy`, `isComingSoon`, `deleteOnLogout`, `properties`, `publicationId`)\n" +
                "SELECT `id`, `version`, `name`, `alias`, `externalId`, `contentLength`, `publicationDate`, `productId`, `isPurchasable`, `isPurchased`, `purchasedBy`, `isComingSoon`, `deleteOnLogout`, `properties`, `publicationId`\n" +
                "FROM `issues_old`"
        )

        // Drop the old table
        database.execSQL("DROP TABLE `issues_old`;")
    }

    /**
     * Rebuilds preview_issues so that its rows are deleted when their issue or their publication
     * is deleted. It follows the same rename, create, index, copy and drop order as the issues
     * rebuild.
     */
    @Suppress("LongMethod")
    private fun migratePreviewIssuesTable(database: SupportSQLiteDatabase) {
        logger.debug { "migratePreviewIssuesTable" }
        // 1: Update Table
        // Rename the current table
        database.execSQL("ALTER TABLE `preview_issues` RENAME TO `preview_issues_old`;")
        // Make sure there the old indices have been removed
        database.execSQL("DROP INDEX IF EXISTS `index_preview_issues_issueId`;")
        // These drops are needed because the CREATE INDEX IF NOT EXISTS statements below would
        // otherwise find the old names still attached to preview_issues_old. They would skip
        // creation and leave the new table without indices.
        database.execSQL("DROP INDEX IF EXISTS `index_preview_issues_publicationId`;")

        // Create the new table with ForeignKey constraint
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `preview_issues` ("
                + "`id` TEXT NOT NULL, "
                + "`version` INTEGER NOT NULL, "
                + "`contentLength` INTEGER NOT NULL, "
                + "`issueId` TEXT NOT NULL, "
                + "`publicationId` TEXT NOT NULL, "
                + "PRIMARY KEY(`id`), "
                + "FOREIGN KEY(`issueId`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , "
                + "FOREIGN KEY(`publicationId`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE "
                + ")"
        )

        // Create Indices
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_preview_issues_issueId` ON `preview_issues` (`issueId`)"
        )
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_preview_issues_publicationId` ON `preview_issues` (`publicationId`)"
        )

        // Copy data from old table to new table
        database.execSQL(
            "INSERT INTO `preview_issues`(`id`, `version`, `contentLength`, `issueId`, `publicationId`)\n" +
                "SELECT `id`, `version`, `contentLength`, `issueId`, `publicationId`\n" +
                "FROM `preview_issues_old`"
        )

        // Drop the old table
        database.execSQL("DROP TABLE `preview_issues_old`;")
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        try {
            // Disable foreign key checks
            database.execSQL("PRAGMA foreign_keys=OFF;")
            // issues is rebuilt first, so preview_issues is recreated only after its parent table
            // exists again under the name its new foreign key references.
            migrateIssuesTable(database)
            migratePreviewIssuesTable(database)
        } catch (e: SQLException) {
            // The cause is logged, then rethrown wrapped in an unchecked RuntimeException. The
            // migration therefore still fails, and the finally block still re-enables foreign key
            // checks first.
            logger.error(e) { "Error: ${e.message}" }
            @Suppress("TooGenericExceptionThrown")
            throw RuntimeException(e)
        } finally {
            // Enable foreign key checks
            database.execSQL("PRAGMA foreign_keys=ON;")
        }
    }
}
