/*
 * Deletes every issue that getStorageIssues returns for a given Storage and reports progress
 * through a shared flow of DeleteProgressState values. The first call to deleteContent starts one
 * coroutine in viewModelScope, and every later call returns the same flow without starting new
 * work. The coroutine emits InProgress before the first deletion and after each one, then ends
 * with Completed or Error.
 */
package com.raltalor.purple.android.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.content.manager.api.ContentManager
import issues.DownloadableIssueService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import mu.KLogging
class DeleteContentProgressDialogViewModel(
    private val kioskManager: KioskManager,
    private val contentManager: ContentManager,
    private val downloadableIssueService: DownloadableIssueService
) : ViewModel() {

    sealed class DeleteProgressState {
        object Idle : DeleteProgressState()
        data class InProgress(val deleted: Int, val total: Int) : DeleteProgressState()
        object Completed : DeleteProgressState()
        data class Error(val error: Throwable) : DeleteProgressState()
    }

    private var deleteJob: Job? = null

    /**
     * replay = 1 lets a collector that subscribes late receive the latest state. A collector that
     * subscribes before the first emission receives nothing until the coroutine emits.
     */
    private val stateFlow = MutableSharedFlow<DeleteProgressState>(replay = 1)

    /**
     * Synchronized stops two concurrent calls from both seeing a null deleteJob and launching two
     * deletions. deleteJob is never cleared, so repeat calls only hand back the existing flow.
     */
    @Synchronized
    fun deleteContent(storage: Storage): Flow<DeleteProgressState> {
        if (deleteJob == null) {
            deleteJob = viewModelScope.launch {
                try {
                    val trackingManagers = getStorageIssues(contentManager, downloadableIssueService, storage)
                    val deleteTotal: Int = trackingManagers.size
                    var deleted = 0
                    // Example with 3 issues: the emissions are InProgress(0,3), InProgress(1,3),
                    // InProgress(2,3), InProgress(3,3) and then Completed.
                    stateFlow.emit(DeleteProgressState.InProgress(deleted, deleteTotal))
                    trackingManagers.forEach {
                        kioskManager.deleteIssue(it.issue)
                        deleted++
                        stateFlow.emit(DeleteProgressState.InProgress(deleted, deleteTotal))
                    }
                    stateFlow.emit(DeleteProgressState.Completed)
                } catch (e: Exception) {
                    logger.error(e) { "Error deleting content: ${e.message}" }
                    stateFlow.emit(DeleteProgressState.Error(e))
                }
            }
        }
        return stateFlow.asSharedFlow()
    }

    companion object : KLogging()
}
