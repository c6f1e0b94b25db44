package com.raltalor.purple.android.commons.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import mu.KLogging

/**
 * Handle showing and hiding a view based on a toggling the refreshing state.
 *
 * The view is shown after a delay of [delayMs] if the refreshing state is still true.
 *
 * After the view is shown, it is ensured that it is displayed for at least [minShowTime] before it is hidden.
 *
 * Delayed calls of the [viewRefreshingToggle] callback are posted to the main thread.
 */
class ProgressTimeLatch(private val delayMs: Long = 750, private val minShowTime: Long = 500, private val viewRefreshingToggle: (loading: Boolean) -> Unit) {

    private val handler = Handler(Looper.getMainLooper())

    private var refreshing: Boolean = false

    private var shownAtMillis: Long = 0

    private val showRunnable = Runnable {
        showView()
    }

    private val hideRunnable = Runnable {
        hideView()
    }

    private fun hideView() {
        viewRefreshingToggle(false)
        shownAtMillis = 0
    }

    private fun showView() {
        viewRefreshingToggle(true)
        shownAtMillis = SystemClock.uptimeMillis()
    }

    fun setRefreshing(value: Boolean) {
        logger.debug { "refreshing = $value from $refreshing" }
        if (this.refreshing != value) {
            this.refreshing = value

            handler.removeCallbacks(showRunnable)
            handler.removeCallbacks(hideRunnable)

            if (value) {
                handler.postDelayed(showRunnable, delayMs)
            } else {
                if (shownAtMillis > 0) {
                    val offset = SystemClock.uptimeMillis() - shownAtMillis
                    if (offset < minShowTime) {
                        handler.postDelayed(hideRunnable, minShowTime - offset)
                    } else {
                        hideView()
                    }
                } else {
                    hideView()
                }
            }
        }
    }

    companion object : KLogging()
}
