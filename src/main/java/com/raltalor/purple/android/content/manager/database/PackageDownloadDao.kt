package com.raltalor.purple.android.content.manager.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.content.store.PackageDownload
import com.raltalor.purple.android.content.DownloadState

@Dao
interface PackageDownloadDao {

    @Query("SELECT * FROM package_downloads WHERE packageId = :id AND packageVersion = :version")
    suspend fun getDownload(id: String, version: Int): PackageDownload?

    @Query("SELECT * FROM package_downloads")
    suspend fun getDownloads(): List<PackageDownload>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(download: PackageDownload)

    @Query("UPDATE package_downloads SET failureCause = :cause WHERE packageId = :id AND packageVersion = :version")
    suspend fun setFailureCause(id: String, version: Int, cause: DownloadFailureCause?)

    @Query("UPDATE package_downloads SET progress = :progress WHERE packageId = :id AND packageVersion = :version")
    suspend fun setProgress(id: String, version: Int, progress: Int)

    @Query("UPDATE package_downloads SET state = :state WHERE packageId = :id AND packageVersion = :version")
    suspend fun setState(id: String, version: Int, state: DownloadState)

    @Query("UPDATE package_downloads SET updatedAt = :millis WHERE packageId = :id")
    suspend fun updateTimestamp(id: String, millis: Long)
}
