package com.raltalor.purple.android.menu

data class AppMenu(
    val header: NavigationContainer? = null,
    val entries: List<AppMenuEntry> = emptyList(),
    val footer: NavigationContainer? = null
)
