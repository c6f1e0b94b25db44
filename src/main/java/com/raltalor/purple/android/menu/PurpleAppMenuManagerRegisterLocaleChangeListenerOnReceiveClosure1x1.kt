/*
 * Supplies on demand a fixed log message about a locale-triggered menu reload.
 */
package com.raltalor.purple.android.menu

internal object PurpleAppMenuManagerRegisterLocaleChangeListenerOnReceiveClosure1x1 : () -> String {
    override fun invoke(): String = "Locale changed, reloading app menu"
}
