package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.content.manager.database.Storage

internal class AndroidStorageManagerGetAvailableStoragesClosure2(private val manager: AndroidStorageManager) : (Storage) -> Boolean {
    override fun invoke(it: Storage): Boolean {
        // true if the manager's storages contain a storage with the same id
        return manager.storages.any { included -> it.id == included.id }
    }
}
