/*
 * Lists what a menu host provides: show, hide, close, refresh, visibility check.
 */
package com.raltalor.purple.android.menu

interface AppMenuCallbacks {

    fun hideMenu()

    fun showMenu()

    fun refreshMenu()

    fun isMenuVisible(): Boolean

    fun closeMenu()
}
