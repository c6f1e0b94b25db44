/*
 * Supplies on demand the log text for a failed menu load.
 */
package com.raltalor.purple.android.menu

internal class PurpleAppMenuManagerLoadMenuClosure1x1(private val exception: Exception) : () -> String {
    override fun invoke(): String = "Error loading app menu: ${exception.message}"
}
