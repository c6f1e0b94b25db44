/*
 * Logs a throwable at error level through AndroidStorageManager's logger; nothing is emitted to
 * the collector and nothing is rethrown.
 */
package com.raltalor.purple.android.content.manager

import kotlinx.coroutines.flow.FlowCollector
import com.raltalor.purple.android.content.manager.api.StorageManager

internal class AndroidStorageManagerListenForStorageChangesClosure3 :
    suspend (FlowCollector<StorageManager.StorageEvent>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<StorageManager.StorageEvent>, throwable: Throwable) {
        AndroidStorageManager.logger.error { "Error: $throwable" }
    }
}
