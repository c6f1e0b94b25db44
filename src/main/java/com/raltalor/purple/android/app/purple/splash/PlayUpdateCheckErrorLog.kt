/*
 * Lazily builds a log message carrying the message of the failed Play update check.
 */
package com.raltalor.purple.android.app.purple.splash

internal class PlayUpdateCheckErrorLog(
    private val exception: Exception
) : () -> Any? {
    override fun invoke() =
        "Error checking Google Play update information: ${exception.message}"
}
