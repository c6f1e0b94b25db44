package com.raltalor.purple.android.ui

import androidx.activity.OnBackPressedCallback

/**
 * Turns a screen's [OnBackPressedCallback] on and off.
 */
object BackPressUtils {
    fun enable(callback: OnBackPressedCallback) {
        callback.isEnabled = true
    }

    fun disable(callback: OnBackPressedCallback) {
        callback.isEnabled = false
    }
}
