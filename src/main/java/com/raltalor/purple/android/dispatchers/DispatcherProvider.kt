package com.raltalor.purple.android.dispatchers

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The coroutine dispatchers the app runs its work on.
 */
interface DispatcherProvider {
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
    val main: CoroutineDispatcher

    /**
     * Creates a dispatcher running on its own pool of [threads] threads named after [name].
     */
    fun newThreadPoolDispatcher(name: String, threads: Int): CoroutineDispatcher {
        val count = AtomicInteger()
        return Executors.newFixedThreadPool(threads) { runnable ->
            Thread(runnable, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
        }.asCoroutineDispatcher()
    }

    /**
     * Creates a dispatcher running on a single thread named [name].
     */
    fun newDispatcher(name: String): CoroutineDispatcher = newThreadPoolDispatcher(name, 1)
}

/**
 * [DispatcherProvider] of the [Dispatchers].
 */
class DefaultDispatcherProvider : DispatcherProvider {
    override val io: CoroutineDispatcher get() = Dispatchers.IO
    override val default: CoroutineDispatcher get() = Dispatchers.Default
    override val main: CoroutineDispatcher get() = Dispatchers.Main
}
