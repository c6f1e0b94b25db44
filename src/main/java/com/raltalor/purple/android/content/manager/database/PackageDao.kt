/*
 * Queries and updates rows of the packages table, where each row is one version of a content id.
 * Lookups by id alone take the highest version through ORDER BY version DESC LIMIT 1. State,
 * storage and deletion work on an exact (id, version) pair.
 */
package com.raltalor.purple.android.content.manager.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raltalor.purple.android.content.PackageInstallState

@Dao
interface PackageDao {

    @Query("SELECT * FROM packages WHERE id = :id AND version = :version")
    suspend fun getContentPackage(id: String, version: Int): ContentPackage?

    @Query("SELECT * FROM packages WHERE id = :id ORDER BY version DESC LIMIT 1")
    suspend fun getContentPackageById(id: String): ContentPackage?

    @Query("SELECT * FROM packages WHERE id = :contentId ORDER BY version DESC LIMIT 1")
    suspend fun getPackage(contentId: String): ContentPackage?

    @Query("SELECT * FROM packages WHERE id = :contentId ORDER BY version DESC LIMIT 1")
    suspend fun getByContentId(contentId: String): ContentPackage?

    @Query("SELECT * FROM packages WHERE id LIKE '%' || :partialId || '%' ORDER BY version DESC LIMIT 1")
    suspend fun findByPartialId(partialId: String): ContentPackage?

    @Query("SELECT installState FROM packages WHERE id = :id AND version = :version")
    suspend fun getState(id: String, version: Int): PackageInstallState

    /**
     * Writes state and cause together; passing null for cause clears an earlier failure.
     */
    @Query("UPDATE packages SET installState = :state, failureCause = :cause WHERE id = :id AND version = :version")
    suspend fun setState(id: String, version: Int, state: PackageInstallState, cause: DownloadFailureCause?)

    /**
     * Returns null both when no failure is recorded and when the row does not exist.
     */
    @Query("SELECT failureCause FROM packages WHERE id = :id AND version = :version")
    suspend fun getFailureCause(id: String, version: Int): DownloadFailureCause?

    @Query("UPDATE packages SET storageId = :storageId WHERE id = :id AND version = :version")
    suspend fun setStorage(id: String, version: Int, storageId: String)

    /**
     * Returns the number of deleted rows, which is 0 when the pair is unknown. package_bundles
     * declares CASCADE for its rows of this package.
     */
    @Query("DELETE FROM packages WHERE id = :id AND version = :version")
    suspend fun remove(id: String, version: Int): Int

    /**
     * REPLACE overwrites an existing row with the same id and version.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(contentPackage: ContentPackage)

    @Query("SELECT * FROM packages WHERE storageId = :storageId")
    suspend fun getPackagesForStorage(storageId: String): List<ContentPackage>

    @Query("SELECT * FROM packages WHERE storageId = :storageId AND installState = :state")
    suspend fun getPackagesForStorageWithState(storageId: String, state: PackageInstallState): List<ContentPackage>

    /**
     * DISTINCT is needed because one id can have several versions.
     */
    @Query("SELECT DISTINCT id FROM packages")
    suspend fun getPackageIds(): List<String>

    @Query("SELECT * FROM packages")
    suspend fun getPackages(): List<ContentPackage>

    /**
     * displayName is renamed to title so the columns map onto DownloadItem. This is not a suspend
     * function, so it blocks the calling thread.
     */
    @Query("SELECT id, displayName AS title FROM packages WHERE id = :contentPackageId ORDER BY version DESC LIMIT 1")
    fun findDownloadItem(contentPackageId: String): DownloadItem?
}
