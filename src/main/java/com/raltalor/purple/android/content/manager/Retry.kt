/*
 * Runs a suspending block repeatedly with exponential backoff until it succeeds or the attempts
 * run out. Only IOExceptions not singled out by the checks below are retried; other exceptions and
 * interruptions propagate at once.
 */
package com.raltalor.purple.android.content.manager

import mu.KotlinLogging
import androidx.core.os.OperationCanceledException
import com.raltalor.xar.HttpException
import com.raltalor.xar.XarException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException
import kotlinx.coroutines.delay

private val logger = KotlinLogging.logger("Retry")

suspend fun <T> retry(
    times: Int = Int.MAX_VALUE,
    initialDelay: Long = 100,
    maxDelay: Long = 1000,
    factor: Double = 2.0,
    block: suspend () -> T
): T {
    var currentDelay = initialDelay
    // Only times - 1 attempts are guarded; the final call below runs unguarded so its exception
    // reaches the caller, and with times of 1 or less the block runs exactly once.
    repeat(times - 1) {
        try {
            return block()
        } catch (e: InterruptedException) {
            throw e
        } catch (e: InterruptedIOException) {
            throw e
        } catch (e: OperationCanceledException) {
            throw e
        } catch (e: IOException) {
            // unwrap xar exceptions to find the actual cause; client errors and unknown hosts are not retried
            when (val cause = generateSequence<Throwable>(e) { if (it is XarException) it.cause else null }.last()) {
                is HttpException -> {
                    if (cause.response.code in 400..499) throw e
                }

                is UnknownHostException -> {
                    throw e
                }
            }
            logger.warn { "Error during attempt $it: $e, retrying..." }
        }

        delay(currentDelay)
        // With the defaults the waits are 100, 200, 400 and 800 ms, then 1000 ms for every later
        // attempt.
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
    }
    return block()
}
