package com.raltalor.purple.android.ui

/**
 * Animation with which a screen comes in.
 */
enum class TransitionType {
    NONE,
    FADE,
    SLIDE_IN_LEFT,
    SLIDE_IN_RIGHT,
    SLIDE_IN_TOP,
    SLIDE_IN_BOTTOM
}
