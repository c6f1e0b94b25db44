package com.raltalor.purple.android.content.manager.api

import com.raltalor.purple.android.content.manager.database.Storage
import kotlinx.coroutines.flow.SharedFlow

/**
 * Manages the storage volumes content packages are stored on.
 */
interface StorageManager {

    /** Storages being added (mounted) or removed (ejected). */
    val storageEvents: SharedFlow<StorageEvent>

    val events: SharedFlow<StorageEvent> get() = storageEvents

    suspend fun initialize()

    suspend fun getStorages(): List<Storage>

    suspend fun getStorage(id: String): Storage?

    suspend fun getAvailableStorages(): List<Storage>

    suspend fun findStorage(id: String): Storage?

    suspend fun isStorageAvailable(storage: Storage): Boolean

    suspend fun isAvailable(storage: Storage): Boolean = isStorageAvailable(storage)

    /** Reads the legacy package json of the [storage], if any. */
    suspend fun readPackageJson(storage: Storage): Any?

    sealed class StorageEvent {
        abstract val storage: Storage

        data class Added(override val storage: Storage) : StorageEvent()

        data class Removed(override val storage: Storage) : StorageEvent()
    }
}
