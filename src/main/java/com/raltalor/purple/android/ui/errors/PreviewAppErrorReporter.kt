/*
 * Passes reported error events to collectors of errorEvents. While at least one collector is
 * subscribed, each event goes straight to the shared flow. Otherwise it is added to a backlog,
 * which is replayed in report order to each new collector when it subscribes.
 */
package com.raltalor.purple.android.ui.errors

import mu.KLogging
import errorreporting.ErrorReporter
import errorreporting.ErrorReporter.ErrorEvent
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onSubscription

class PreviewAppErrorReporter : ErrorReporter {

    /**
     * tryEmit never suspends, and the one extra buffer slot lets one event wait while a collector
     * is still busy.
     */
    private val errorFlow = MutableSharedFlow<ErrorEvent>(extraBufferCapacity = 1)

    private val backlog = CopyOnWriteArrayList<ErrorEvent>()

    companion object : KLogging()

    override fun report(error: ErrorEvent) {
        // only emit the error if we have subscribers
        logger.debug { "reportError[error=$error]" }
        if (errorFlow.subscriptionCount.value > 0) {
            logger.debug { "reportError -> publish" }
            errorFlow.tryEmit(error)
        } else {
            logger.debug { "reportError -> backlog" }
            backlog += error
        }
    }

    /**
     * The backlog is read on every subscription, so each collector receives all stored events
     * before any live ones.
     */
    override val errorEvents: Flow<ErrorEvent> = errorFlow.onSubscription {
        backlog.forEach {
            emit(it)
        }
    }
}
