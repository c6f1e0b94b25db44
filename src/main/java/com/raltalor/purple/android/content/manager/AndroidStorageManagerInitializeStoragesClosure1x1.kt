/*
 * Builds, when invoked, a message naming a storage that could not be initialized; a null storage
 * appears as "null".
 */
package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.content.manager.database.Storage

internal class AndroidStorageManagerInitializeStoragesClosure1x1(private val storage: Storage?) : () -> Any? {
    override fun invoke(): Any {
        return "Could not initialize storage path: $storage"
    }
}
