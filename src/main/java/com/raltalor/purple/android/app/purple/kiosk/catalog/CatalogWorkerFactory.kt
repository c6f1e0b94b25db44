/*
 * Plugs the catalog worker into WorkManager's worker creation: the class name stored with a work
 * request picks the Dagger assisted factory.
 */
package com.raltalor.purple.android.app.purple.kiosk.catalog

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import dagger.assisted.AssistedFactory
import javax.inject.Inject

/**
 * Creates the catalog's [CatalogSynchronizationWorker] with its dependencies; other workers are left to the next
 * factory.
 */
class CatalogWorkerFactory @Inject constructor(
    private val synchronizationWorkerFactory: SynchronizationWorkerFactory,
) : WorkerFactory() {

    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            // Compared with the fully qualified class name, which is what WorkManager passes for
            // requests built from that class.
            CatalogSynchronizationWorker::class.java.name -> synchronizationWorkerFactory.create(appContext, workerParameters)
            else -> null
        }

    /**
     * Dagger generates the implementation; the context and parameters come from WorkManager at run
     * time and the rest is injected.
     */
    @AssistedFactory
    interface SynchronizationWorkerFactory {
        fun create(context: Context, workerParams: WorkerParameters): CatalogSynchronizationWorker
    }
}
