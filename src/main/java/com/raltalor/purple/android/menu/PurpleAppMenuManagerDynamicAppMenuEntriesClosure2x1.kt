/*
 * Supplies on demand a menu-load failure message carrying the exception's text.
 */
package com.raltalor.purple.android.menu

internal class PurpleAppMenuManagerDynamicAppMenuEntriesClosure2x1(private val exception: Exception) : Function0<String> {
    override fun invoke(): String = "Failed to load appMenu: ${exception.message}"
}
