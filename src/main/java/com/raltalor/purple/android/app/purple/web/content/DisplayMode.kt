package com.raltalor.purple.android.app.purple.web.content

/**
 * Content container display mode.
 */
enum class DisplayMode {

    /**
     * [EMBEDDED] Content will be embedded.
     */
    EMBEDDED,

    /**
     * [MODAL] Content will be shown modally.
     */
    MODAL
}
