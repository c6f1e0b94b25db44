package com.raltalor.purple.android.ui

/**
 * How the host activity shows its toolbar, status bar and app menu for a screen.
 */
data class ToolbarConfig(
    val isVisible: Boolean = true,
    val showLogo: Boolean = false,
    val showMainMenu: Boolean = true,
    val customTitle: String? = null,
    val showTransparentBackground: Boolean = false,
    val disableAppMenu: Boolean = false,
    val showStatusBar: Boolean = true
)
