package com.raltalor.purple.android.content.manager.downloads

import androidx.work.ListenableWorker
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the download task of the given [DownloadWorker] within its work scope.
 */
internal class DownloadWorkerDoWorkDownloadClosure2x1(
    private val worker: DownloadWorker
) : suspend (CoroutineScope) -> ListenableWorker.Result {

    override suspend fun invoke(scope: CoroutineScope): ListenableWorker.Result {
        return worker.downloadTask()
    }
}
