/*
 * A fixed log message for the case with no Play Store update, computed on invocation.
 */
package com.raltalor.purple.android.app.purple.splash

internal object NoUpdateAvailableLog : () -> Any? {
    override fun invoke() =
        "No update available on Play Store, redirecting to update URL"
}
