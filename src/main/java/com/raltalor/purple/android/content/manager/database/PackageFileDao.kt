/*
 * Room queries over package_assets that reach a package's files through package_bundles. Each file
 * row carries a bundleId, and each bundle row carries the package id and version it belongs to.
 * Every read joins the two tables on bundleId and filters on package id and version, and some
 * narrow further by exact path or by a LIKE pattern. Results map to either PackageFile or
 * PackageFileWithState. State updates address one file by its bundleId and path rather than by
 * package.
 */
package com.raltalor.purple.android.content.manager.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.content.store.PackageFile
import app.content.store.PackageFileWithState
import com.raltalor.purple.android.content.FileState

@Dao
interface PackageFileDao {

    /**
     * Returns a list although it looks up one path: if several bundles of the version hold the
     * same path, each match comes back, and callers take the first.
     */
    @Query(
        "SELECT package_assets.* FROM package_assets INNER JOIN package_bundles " +
            "ON package_assets.bundleId = package_bundles.bundleId " +
            "WHERE package_bundles.contentPackageId = :id AND package_bundles.contentPackageVersion = :version " +
            "AND package_assets.path = :path"
    )
    suspend fun getPackageFileWithState(id: String, version: Int, path: String): List<PackageFileWithState>

    @Query(
        "SELECT package_assets.* FROM package_assets INNER JOIN package_bundles " +
            "ON package_assets.bundleId = package_bundles.bundleId " +
            "WHERE package_bundles.contentPackageId = :id AND package_bundles.contentPackageVersion = :version"
    )
    suspend fun getPackageFilesWithState(id: String, version: Int): List<PackageFileWithState>

    @Query(
        "SELECT package_assets.* FROM package_assets INNER JOIN package_bundles " +
            "ON package_assets.bundleId = package_bundles.bundleId " +
            "WHERE package_bundles.contentPackageId = :id AND package_bundles.contentPackageVersion = :version"
    )
    /**
     * Runs the same join as getPackageFilesWithState but maps the rows to plain PackageFile
     * objects.
     */
    suspend fun getPackageFiles(id: String, version: Int): List<PackageFile>

    @Query(
        "SELECT package_assets.* FROM package_assets INNER JOIN package_bundles " +
            "ON package_assets.bundleId = package_bundles.bundleId " +
            "WHERE package_bundles.contentPackageId = :id AND package_bundles.contentPackageVersion = :version"
    )
    suspend fun loadPackageFiles(id: String, version: Int): List<PackageFile>

    @Query(
        "SELECT package_assets.* FROM package_assets INNER JOIN package_bundles " +
            "ON package_assets.bundleId = package_bundles.bundleId " +
            "WHERE package_bundles.contentPackageId = :id AND package_bundles.contentPackageVersion = :version"
    )
    /**
     * Not a suspend function, so it runs on the calling thread and blocks it for the duration of
     * the query.
     */
    fun getFiles(id: String, version: Int): List<PackageFile>

    /**
     * Finds the files of a package whose path matches the SQL LIKE [pattern].
     */
    @Query(
        "SELECT package_assets.* FROM package_assets INNER JOIN package_bundles " +
            "ON package_assets.bundleId = package_bundles.bundleId " +
            "WHERE package_bundles.contentPackageId = :id AND package_bundles.contentPackageVersion = :version " +
            "AND package_assets.path LIKE :pattern"
    )
    /**
     * Example: the pattern 'images/%' matches a file at images/a.png; % and _ act as wildcards, so
     * an underscore in the pattern also matches any single character in a path.
     */
    fun findFiles(id: String, version: Int, pattern: String): List<PackageFile>

    /**
     * Rows whose key already exists are overwritten by the given objects instead of failing the
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addAll(packageFiles: List<PackageFile>)

    /**
     * Only the file in that one bundle changes; the same path in another bundle keeps its state.
     */
    @Query("UPDATE package_assets SET state = :state WHERE bundleId = :bundleId AND path = :path")
    suspend fun setState(bundleId: String, path: String, state: FileState)
}
