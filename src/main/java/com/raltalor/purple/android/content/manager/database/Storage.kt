package com.raltalor.purple.android.content.manager.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A storage volume content packages are stored on; [directory] is its content directory.
 */
@Entity(tableName = "storages")
data class Storage(
    @PrimaryKey
    val id: String,
    val directory: String,
    val type: StorageType,
)
