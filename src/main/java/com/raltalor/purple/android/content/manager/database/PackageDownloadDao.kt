/*
 * Room access to the package_downloads table, whose rows are keyed by package id and version.
 * Reads return one record, the records whose package row is not yet COMPLETE, or a Flow of id and
 * state pairs that emits again when the table changes. Writes either replace a whole row or update
 * one column of an existing row. A column update changes nothing when no row matches, so a record
 * must be added first.
 */
package com.raltalor.purple.android.content.manager.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.content.store.PackageDownload
import com.raltalor.purple.android.content.DownloadState
import kotlinx.coroutines.flow.Flow

@Dao
interface PackageDownloadDao {

    /**
     * Returns null when no row has this id and version; callers use that to choose between adding
     * a new record and copying the existing one.
     */
    @Query("SELECT * FROM package_downloads WHERE packageId = :id AND packageVersion = :version")
    suspend fun getDownload(id: String, version: Int): PackageDownload?

    /** The downloads of the packages not installed yet: the install queue. */
    @Query(
        "SELECT package_downloads.* FROM package_downloads JOIN packages ON packages.id = packageId " +
            "AND packages.version = packageVersion WHERE packages.installState != 'COMPLETE'"
    )
    suspend fun getDownloads(): List<PackageDownload>

    /** The state of every download, anew on each change. */
    @Query("SELECT packageId AS contentPackageId, state FROM package_downloads")
    fun observeDownloadProgress(): Flow<List<DownloadProgress>>

    /**
     * REPLACE overwrites the whole row when the key exists, which is how callers change the paused
     * flag and the failure cause of a record.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(download: PackageDownload)

    @Query("UPDATE package_downloads SET failureCause = :cause WHERE packageId = :id AND packageVersion = :version")
    suspend fun setFailureCause(id: String, version: Int, cause: DownloadFailureCause?)

    @Query("UPDATE package_downloads SET progress = :progress WHERE packageId = :id AND packageVersion = :version")
    suspend fun setProgress(id: String, version: Int, progress: Int)

    @Query("UPDATE package_downloads SET state = :state WHERE packageId = :id AND packageVersion = :version")
    suspend fun setState(id: String, version: Int, state: DownloadState)

    /**
     * Matches on packageId alone, so the rows of every version of that package get the timestamp.
     */
    @Query("UPDATE package_downloads SET updatedAt = :millis WHERE packageId = :id")
    suspend fun updateTimestamp(id: String, millis: Long)
}
