/*
 * A fixed log message for a required update, computed on invocation.
 */
package com.raltalor.purple.android.app.purple.splash

internal object UpdateRequiredLog : () -> Any? {
    override fun invoke() =
        "App update is required, checking Play Store for updates"
}
