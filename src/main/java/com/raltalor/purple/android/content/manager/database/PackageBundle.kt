package com.raltalor.purple.android.content.manager.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A file of a content package that is downloaded as a whole: an asset or a pkar archive holding the package files.
 */
@Entity(
    tableName = "package_bundles",
    indices = [
        Index(
            value = ["contentPackageId", "contentPackageVersion"],
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = ContentPackage::class,
            parentColumns = [
                "id",
                "version",
            ],
            childColumns = [
                "contentPackageId",
                "contentPackageVersion",
            ],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
data class PackageBundle(
    @PrimaryKey
    @ColumnInfo(name = "bundleId")
    val id: String,
    val fileName: String,
    val expectedSize: Long,
    val contentPackageId: String,
    val contentPackageVersion: Int,
    @ColumnInfo(name = "url")
    val uri: String? = null,
)
