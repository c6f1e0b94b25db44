package com.raltalor.purple.android.content.manager.downloads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Keeps the work running for at least one second.
 */
internal class DownloadWorkerDoWorkMinDurationClosure2x1 : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(1000L)
    }
}
