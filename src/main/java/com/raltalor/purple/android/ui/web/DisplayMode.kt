package com.raltalor.purple.android.ui.web

import java.util.Locale

/**
 * How a web view is shown: embedded in the app's screens or as a modal screen.
 */
enum class DisplayMode {
    EMBEDDED,
    MODAL;

    companion object {
        @JvmStatic
        fun fromString(string: String?): DisplayMode {
            if (string.isNullOrEmpty()) {
                return EMBEDDED
            }
            return valueOf(string.uppercase(Locale.ROOT))
        }
    }
}
