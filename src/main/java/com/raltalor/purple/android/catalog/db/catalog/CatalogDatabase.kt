/*
 * Declares the catalog's Room database: the four entity tables it holds, the converters for their
 * non-primitive columns, and the abstract DAO accessors that Room implements in its generated
 * subclass. Callers get each DAO from a built instance, and those DAOs work on that instance's
 * database. The companion object provides a logger.
 */
package com.raltalor.purple.android.catalog.db.catalog

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import mu.KLogging
import storage.ContentBundleDao
import storage.AssetDao
import storage.Issue
import storage.IssueAsset
import storage.IssueDao
import storage.PostAssetDao
import storage.PromoContentDao
import storage.Publication
import storage.PublicationDao
import storage.SubscriptionDao
import storage.TocSettings
import storage.TocSettingsDao

/**
 * With exportSchema = false, Room writes no schema JSON at build time. CatalogTypeConverters
 * applies to every entity and DAO in this database.
 */
@Database(entities = [Publication::class, Issue::class, IssueAsset::class, TocSettings::class], version = 2, exportSchema = false)
@TypeConverters(CatalogTypeConverters::class)
abstract class CatalogDatabase : RoomDatabase() {

    companion object : KLogging()

    abstract fun issueDao(): IssueDao

    abstract fun assetDao(): AssetDao

    abstract fun contentBundleDao(): ContentBundleDao

    abstract fun subscriptionDao(): SubscriptionDao

    abstract fun publicationDao(): PublicationDao

    abstract fun tocSettingsDao(): TocSettingsDao

    abstract fun postAssetDao(): PostAssetDao

    abstract fun promoContentDao(): PromoContentDao
}
