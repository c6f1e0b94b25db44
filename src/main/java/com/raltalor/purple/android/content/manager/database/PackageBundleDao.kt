/*
 * Reads and writes the downloadable bundles of a package version in the package_bundles table;
 * replace swaps a version's whole bundle list.
 */
package com.raltalor.purple.android.content.manager.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class PackageBundleDao {

    @Query("SELECT * FROM package_bundles WHERE contentPackageId = :id AND contentPackageVersion = :version")
    abstract suspend fun getPackageBundles(id: String, version: Int): List<PackageBundle>

    @Query("SELECT * FROM package_bundles WHERE bundleId = :id")
    abstract suspend fun getPackageBundle(id: String): PackageBundle?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun addAll(packageBundles: List<PackageBundle>)

    @Query("DELETE FROM package_bundles WHERE contentPackageId = :id AND contentPackageVersion = :version")
    abstract suspend fun removeAll(id: String, version: Int)

    /**
     * Replaces the bundles of the package [id] in [version] with [packageBundles].
     */
    @Transaction
    open suspend fun replace(id: String, version: Int, packageBundles: List<PackageBundle>) {
        // Deleting first drops bundles missing from the new list. @Transaction makes both steps
        // one unit, so a failed insert leaves the old bundles in place.
        removeAll(id, version)
        addAll(packageBundles)
    }
}
