/*
 * Formats an emit message for a storage event when invoked; a null event is rendered as "null".
 */
package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.content.manager.api.StorageManager

internal class AndroidStorageManagerListenForStorageChangesClosure2x1(private val event: StorageManager.StorageEvent?) : () -> Any? {
    override fun invoke(): Any {
        return "EMIT: $event"
    }
}
