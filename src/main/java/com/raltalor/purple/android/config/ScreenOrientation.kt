/*
 * Enumerates three screen orientation values: PORTRAIT, LANDSCAPE and DYNAMIC, in declaration
 * order.
 */
package com.raltalor.purple.android.config

enum class ScreenOrientation {

    PORTRAIT,

    LANDSCAPE,

    DYNAMIC
}
