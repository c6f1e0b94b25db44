package com.raltalor.purple.android.ui.errors

import mu.KLogging
import reporting.AppErrorReporter
import reporting.AppErrorReporter.ErrorEvent
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onSubscription

class PreviewAppErrorReporter : AppErrorReporter {

    private val errorFlow = MutableSharedFlow<ErrorEvent>(extraBufferCapacity = 1)

    private val backlog = CopyOnWriteArrayList<ErrorEvent>()

    companion object : KLogging()

    override fun reportError(error: ErrorEvent) {
        // only emit the error if we have subscribers
        instance.log { "reportError[error=$error]" }
        if (errorFlow.subscriptionCount.value > 0) {
            instance.log { "reportError -> publish" }
            errorFlow.tryEmit(error)
        } else {
            instance.log { "reportError -> backlog" }
            backlog += error
        }
    }

    override fun errors(): Flow<ErrorEvent> = errorFlow.onSubscription {
        backlog.forEach {
            emit(it)
        }
    }
}
