package com.raltalor.purple.android.content.manager.database

import androidx.room.Entity
import com.raltalor.purple.android.content.PackageInstallState

/**
 * A content package (one version of a content id) stored on the storage [storageId].
 */
@Entity(
    tableName = "packages",
    primaryKeys = [
        "id",
        "version",
    ],
)
data class ContentPackage(
    val id: String,
    val version: Int,
    val displayName: String,
    val storageId: String,
    val installState: PackageInstallState,
    val failureCause: DownloadFailureCause? = null,
)
