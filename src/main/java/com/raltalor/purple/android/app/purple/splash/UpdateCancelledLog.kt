/*
 * A fixed log message for a cancelled update, computed on invocation.
 */
package com.raltalor.purple.android.app.purple.splash

internal object UpdateCancelledLog : () -> Any? {
    override fun invoke() =
        "Update got cancelled by user, retry initialization"
}
