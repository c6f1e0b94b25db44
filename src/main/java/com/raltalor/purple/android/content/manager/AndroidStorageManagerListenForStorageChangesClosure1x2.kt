/*
 * Formats a removal message for a storage when invoked; a null storage is rendered as "null".
 */
package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.content.manager.database.Storage

internal class AndroidStorageManagerListenForStorageChangesClosure1x2(private val storage: Storage?) : () -> Any? {
    override fun invoke(): Any {
        return "Removed $storage"
    }
}
