/*
 * Implements WorkManagerBridge as suspend functions over a WorkManager taken from the provider on
 * first use. Enqueueing and cancelling suspend until the operation's result future completes, so a
 * failed operation throws to the caller. Work-info queries return one snapshot from the observing
 * flow.
 */
package com.raltalor.purple.android.content.manager.downloads

import androidx.concurrent.futures.await
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkQuery
import com.raltalor.purple.android.content.manager.WorkManagerProvider
import java.util.UUID
import kotlinx.coroutines.flow.first

class DefaultWorkManagerAdapter(
    private val workManagerHolder: WorkManagerProvider
) : WorkManagerBridge {

    /**
     * Read from the provider on first access, not at construction.
     */
    private val workManager by lazy {
        workManagerHolder.workManager
    }

    override suspend fun enqueueUniqueWork(
        uniqueWorkName: String,
        existingWorkPolicy: ExistingWorkPolicy,
        work: OneTimeWorkRequest
    ) {
        workManager.enqueueUniqueWork(
            uniqueWorkName,
            existingWorkPolicy,
            work
        ).result.await()
    }

    override suspend fun cancelWorkById(id: UUID) {
        workManager.cancelWorkById(id).result.await()
    }

    override suspend fun getWorkInfos(workQuery: WorkQuery): List<WorkInfo> {
        // first() takes the current emission and stops collecting.
        return workManager.getWorkInfosFlow(workQuery).first()
    }
}
