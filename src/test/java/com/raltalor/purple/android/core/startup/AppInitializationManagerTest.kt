/*
 * Unit tests of AppInitializationManager on real dispatchers, without Android. Each test builds
 * phases of named StartupTasks, starts the manager and blocks until initializationStatus emits
 * Initialized or Error. A task appends its name to the shared runs list only after its body
 * returns, so runs shows which tasks finished and in what order. The second test checks that
 * retryInitialization resumes at the failed phase instead of repeating finished ones.
 */
package com.raltalor.purple.android.core.startup

import app.startup.StartupTask
import com.raltalor.purple.android.core.startup.AppInitializationManager.InitializationStatus
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import initialization.addTask
import initialization.initializationPhase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppInitializationManagerTest {

    /**
     * Tasks may append from several threads, so every append locks on the list itself.
     */
    private val runs = mutableListOf<String>()

    /**
     * The name is recorded only after run returns, so a task that throws leaves no entry.
     */
    private fun task(name: String, run: () -> Unit = {}) = object : StartupTask(name) {
        override suspend fun run() {
            run()
            synchronized(runs) { runs += name }
        }
    }

    /**
     * Blocks the test thread until the first terminal status. withTimeout throws
     * TimeoutCancellationException if none arrives within 5000 ms.
     */
    private fun AppInitializationManager.awaitEnd() = runBlocking {
        withTimeout(5000) { initializationStatus.first { it is InitializationStatus.Initialized || it is InitializationStatus.Error } }
    }

    @Test
    fun `runs the phases in order and ends initialized`() {
        val manager = AppInitializationManager(DefaultDispatcherProvider())
        // Task c asserts inside its body that a and b have already finished. If the remote phase
        // began early, c would throw and the manager would end in Error.
        manager.setPhases(
            listOf(
                initializationPhase("local") { addTask(task("a")); addTask(task("b")) },
                initializationPhase("remote") { addTask(task("c") { assertEquals(setOf("a", "b"), runs.toSet()) }) },
            )
        )
        manager.start()

        assertEquals(InitializationStatus.Initialized, manager.awaitEnd())
        assertEquals("c", runs.last())
    }

    @Test
    fun `a failed phase stops the startup and a retry goes on from that phase`() {
        // failures-- > 0 compares the old value. With 1, b throws on the first run; the counter is
        // then 0, so b passes on the retry.
        var failures = 1
        val manager = AppInitializationManager(DefaultDispatcherProvider())
        manager.setPhases(
            listOf(
                initializationPhase("local") { addTask(task("a")) },
                initializationPhase("remote") { addTask(task("b") { if (failures-- > 0) throw IllegalStateException("offline") }) },
                initializationPhase("modules") { addTask(task("c")) },
            )
        )
        manager.start()
        val error = manager.awaitEnd()
        assertTrue(error is InitializationStatus.Error && error.exception.message == "offline")
        // Only a has finished: b threw before recording its name, and the modules phase never
        // started.
        assertEquals(listOf("a"), runs)

        manager.retryInitialization()

        assertEquals(InitializationStatus.Initialized, manager.awaitEnd())
        // a appears once, so the retry began at the failed remote phase rather than at the start.
        assertEquals(listOf("a", "b", "c"), runs)
    }
}
