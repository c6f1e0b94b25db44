package com.raltalor.purple.android.ui

/**
 * A screen that tells the host activity how to show the toolbar for it.
 */
interface ToolbarConfigProvider {
    fun getToolbarConfig(): ToolbarConfig?
}
