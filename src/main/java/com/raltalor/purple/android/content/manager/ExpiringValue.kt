package com.raltalor.purple.android.content.manager

import java.util.concurrent.TimeUnit

/**
 * This wrapper allows to keep a value for at most 'timeout'.
 *
 * When the timeout has been reached, the value will be reloaded using the specified factory
 * and the internal storage will be updated.
 */
internal class ExpiringValue<T>(
    private val timeout: Long,
    private val unit: TimeUnit,
    private val factory: () -> T
) {

    private var lastUpdated: Long = 0

    private var value = refresh()

    private fun refresh(): T {
        val newValue = factory()
        lastUpdated = System.currentTimeMillis()
        value = newValue
        return newValue
    }

    @Synchronized
    fun get(): T {
        if (System.currentTimeMillis() - lastUpdated > unit.toMillis(timeout)) {
            return refresh()
        }
        return value
    }

}
