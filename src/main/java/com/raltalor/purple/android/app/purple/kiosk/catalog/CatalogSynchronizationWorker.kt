/*
 * Runs one catalog synchronization as a WorkManager job that blocks until done. Context and
 * parameters come from an assisted factory, and the synchronizer is injected.
 */
package com.raltalor.purple.android.app.purple.kiosk.catalog

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.raltalor.purple.android.app.Logger2
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class CatalogSynchronizationWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val catalogSynchronizer: CatalogSynchronizer
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            catalogSynchronizer.synchronize()
            Result.success()
        } catch (error: Exception) {
            Logger2.LOG.error("Error during catalog synchronization: ${error.message}", error)
            Result.failure()
        }
    }
}
