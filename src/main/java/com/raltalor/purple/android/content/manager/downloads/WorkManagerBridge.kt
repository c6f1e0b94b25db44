/*
 * Wraps the WorkManager operations the download code needs as suspending calls: enqueuing unique
 * one-time work, cancelling work by id and querying work status.
 */
package com.raltalor.purple.android.content.manager.downloads

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkQuery
import androidx.work.OneTimeWorkRequest
import java.util.UUID

interface WorkManagerBridge {
    suspend fun enqueueUniqueWork(
        uniqueWorkName: String,
        existingWorkPolicy: ExistingWorkPolicy,
        work: OneTimeWorkRequest
    )

    suspend fun cancelWorkById(id: UUID)

    suspend fun getWorkInfos(workQuery: WorkQuery): List<WorkInfo>
}
