package com.raltalor.purple.android.ui.web.content

/**
 * Where in the viewport the element that an opened page is scrolled to is placed.
 */
enum class ElementAlignment {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    CENTER_LEFT,
    CENTER_CENTER,
    CENTER_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT,
}
