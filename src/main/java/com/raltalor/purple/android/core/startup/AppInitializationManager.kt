/*
 * Runs the registered phases on the default dispatcher and publishes the state through
 * initializationStatus. completedPhases records how far a run got, so the next start skips the
 * finished phases and resumes at the failed one. setPhases resets that count to zero. Progress is
 * the share of finished tasks across all phases, counting the tasks of skipped phases as done.
 */
package com.raltalor.purple.android.core.startup

import com.raltalor.purple.android.dispatchers.DispatcherProvider
import initialization.InitializationPhase
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import mu.KLogging

/**
 * Runs the app's startup: its phases one after the other, the tasks of a phase side by side, and tells the
 * [initializationStatus]. A failed phase stops the startup; [retryInitialization] goes on from that phase.
 */
class AppInitializationManager(dispatcherProvider: DispatcherProvider) {

    companion object : KLogging()

    private val scope = CoroutineScope(SupervisorJob() + dispatcherProvider.default)

    private var phases: List<InitializationPhase> = emptyList()

    /**
     * Index of the first phase still to run; it advances only after every task of a phase has
     * finished.
     */
    private var completedPhases = 0

    private var job: Job? = null

    private val status = MutableStateFlow<InitializationStatus>(InitializationStatus.Idle)

    val initializationStatus: StateFlow<InitializationStatus> = status

    fun setPhases(phases: List<InitializationPhase>) {
        this.phases = phases
        completedPhases = 0
    }

    /**
     * Synchronized so that two callers cannot both pass the check and launch two runs.
     */
    @Synchronized
    fun start() {
        val current = status.value
        // a failed run may not have ended yet when its Error is seen: a retry starts anew
        if (current == InitializationStatus.Initialized || (job?.isActive == true && current !is InitializationStatus.Error)) return
        status.value = InitializationStatus.Initializing
        job = scope.launch { runPhases() }
    }

    fun retryInitialization() {
        start()
    }

    private suspend fun runPhases() {
        // Example: phases of 2 and 3 tasks with the first one done give taskCount 5 and doneTasks
        // 2, so the next finished task reports 3 * 100 / 5 = 60. The floor of 1 prevents a
        // division by zero when there are no tasks.
        val taskCount = phases.sumOf { it.tasks.size }.coerceAtLeast(1)
        val doneTasks = AtomicInteger(phases.take(completedPhases).sumOf { it.tasks.size })
        try {
            for (phase in phases.drop(completedPhases)) {
                logger.info { "Running startup phase ${phase.name}: ${phase.tasks}" }
                // coroutineScope waits for every task of the phase; the first task that throws
                // cancels its siblings and leaves the loop before completedPhases advances.
                coroutineScope {
                    phase.tasks.map { task ->
                        async {
                            task.run()
                            logger.debug { "Startup task ${task.name} done" }
                            status.value = InitializationStatus.Progress(doneTasks.incrementAndGet() * 100 / taskCount)
                        }
                    }.awaitAll()
                }
                completedPhases++
            }
            status.value = InitializationStatus.Initialized
        } catch (e: Exception) {
            logger.error(e) { "Startup failed: ${e.message}" }
            status.value = InitializationStatus.Error(e)
        }
    }

    /**
     * Where the startup stands.
     */
    sealed class InitializationStatus {
        object Idle : InitializationStatus()

        object Initializing : InitializationStatus()

        data class Progress(val progress: Int) : InitializationStatus()

        object Initialized : InitializationStatus()

        data class Error(val exception: Exception) : InitializationStatus()
    }
}
