/*
 * Hands a one-time CatalogSynchronizationWorker request to WorkManager under a fixed unique name.
 */
package com.raltalor.purple.android.app.purple.kiosk.catalog

import android.app.Application
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import javax.inject.Inject

/**
 * Runs the [CatalogSynchronizationWorker] through WorkManager, one at a time.
 */
class CatalogSynchronizationScheduler @Inject constructor(private val application: Application) {

    companion object {
        const val WORK_NAME = "catalog-synchronization"
    }

    fun schedule() {
        // KEEP drops the new request while work with that name is still enqueued or running, so
        // repeated calls don't pile up.
        WorkManager.getInstance(application)
            .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(CatalogSynchronizationWorker::class.java))
    }
}
