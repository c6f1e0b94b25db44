package com.raltalor.purple.android.content.manager

import androidx.work.WorkManager

/**
 * Interface that defines functional methods of a dependency
 * in order to access an instance of [WorkManager].
 */
interface WorkManagerProvider {
    val workManager: WorkManager
}
