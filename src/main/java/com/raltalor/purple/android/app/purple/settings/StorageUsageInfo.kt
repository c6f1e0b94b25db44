package com.raltalor.purple.android.app.purple.settings

import com.raltalor.purple.android.content.manager.database.Storage

/**
 * A storage of the content manager with the number of downloaded issues kept on it and its free space, as the
 * storage rows of the settings screen show them.
 */
data class StorageUsageInfo(
    val storage: Storage,
    val numberOfDownloadedIssues: Int,
    private val bytesAvailable: Long
) {
    /** The storage, as the storage spinners select it. */
    val value: Storage
        get() = storage

    fun storage(): Storage = storage

    /** Free space of the storage in bytes. */
    fun bytesAvailable(): Long = bytesAvailable
}
