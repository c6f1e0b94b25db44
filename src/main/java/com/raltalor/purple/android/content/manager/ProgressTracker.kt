/*
 * Accumulates transferred and skipped byte counts against a known total and derives from them a
 * percentage, an average rate since construction and a remaining time. Each addTransferredBytes
 * call may notify the listener, no more than once per interval.
 */
package com.raltalor.purple.android.content.manager

import mu.KLogging

class ProgressTracker(
    private val totalBytes: Long,
    private val listener: ProgressListener? = null,
    private val progressInterval: Long = 1000L
) {

    private val startTime = System.currentTimeMillis()

    @Volatile
    private var transferredBytes = 0L

    @Volatile
    private var skippedBytes = 0L

    @Volatile
    private var lastNotifiedTime = 0L

    @Volatile
    private var lastUpdateTime = startTime

    fun getBytesPerSecond(): Long {
        val elapsedTime = System.currentTimeMillis() - startTime
        return if (elapsedTime > 0) {
            (transferredBytes * 1000L) / elapsedTime
        } else 0L
    }

    fun getPercentage(): Int {
        // Skipped bytes count toward completion; totalBytes must be nonzero, since Long division
        // by zero throws.
        return ((transferredBytes + skippedBytes) * 100 / totalBytes).toInt()
    }

    fun getRemainingSeconds(): Long {
        val remainingBytes = totalBytes - transferredBytes - skippedBytes
        val bytesPerSecond = getBytesPerSecond()

        return if (bytesPerSecond > 0) {
            remainingBytes / bytesPerSecond
        } else -1L
    }

    fun addSkippedBytes(bytes: Long) {
        skippedBytes += bytes
    }

    fun addTransferredBytes(bytes: Long) {
        // Non-positive counts add nothing but still refresh the update time and can still trigger
        // a notification.
        if (bytes > 0) {
            transferredBytes += bytes
        }

        val currentTime = System.currentTimeMillis()
        lastUpdateTime = currentTime

        listener?.run {
            // Notifies once more than progressInterval ms have passed since the last notice, or
            // when transferred bytes reach exactly totalBytes, so the final state is reported.
            if (lastNotifiedTime < (currentTime - progressInterval) || transferredBytes == totalBytes) {
                onProgress(getPercentage(), getBytesPerSecond(), getRemainingSeconds())
                lastNotifiedTime = currentTime
            }
        }
    }

    interface ProgressListener {

        fun onProgress(percentage: Int, bytesPerSecond: Long, remainingSeconds: Long)
    }

    companion object : KLogging()
}
