/*
 * Lazily builds a log message carrying the message of the failed Play update request.
 */
package com.raltalor.purple.android.app.purple.splash

internal class PlayUpdateRequestErrorLog(
    private val exception: Exception
) : () -> Any? {
    override fun invoke() =
        "Error requesting Google Play update information: ${exception.message}"
}
