/*
 * Holds a menu: optional header and footer around ordered entries.
 */
package com.raltalor.purple.android.menu

data class AppMenu(
    val header: NavigationContainer? = null,
    val entries: List<MenuItem> = emptyList(),
    val footer: NavigationContainer? = null
)
