package com.raltalor.purple.android.ui.web

/**
 * Handles a back press the screen or web view asks for.
 */
interface BackPressHandler {
    fun onBackRequested()
}
