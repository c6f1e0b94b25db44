/*
 * Room entity for package_downloads, keyed by package id and version together, so each package
 * version has at most one download row. Kotlin defaults fill new objects, while the ColumnInfo
 * defaults apply to rows inserted without those columns.
 */
package app.content.store

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.raltalor.purple.android.content.DownloadState
import com.raltalor.purple.android.content.manager.database.DownloadFailureCause

@Entity(
    tableName = "package_downloads",
    primaryKeys = [
        "packageId",
        "packageVersion",
    ],
)
data class PackageDownload(
    val packageId: String,
    val packageVersion: Int,
    @ColumnInfo(defaultValue = "CURRENT_TIMESTAMP")
    val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(defaultValue = "QUEUED")
    val state: DownloadState = DownloadState.QUEUED,
    @ColumnInfo(defaultValue = "NULL")
    val failureCause: DownloadFailureCause? = null,
    @ColumnInfo(defaultValue = "0")
    val paused: Boolean = false,
    @ColumnInfo(defaultValue = "0")
    val retryCount: Int = 0,
    @ColumnInfo(defaultValue = "0")
    val progress: Int = 0,
    @ColumnInfo(defaultValue = "NULL")
    val groupKey: String? = null,
) {
    /**
     * An empty companion, which lets extension functions be declared on PackageDownload.Companion.
     */
    companion object
}
