/*
 * Two error values for pausing a download: NOT_FOUND or UNKNOWN.
 */
package com.raltalor.purple.android.app.purple.web.catalog

enum class PauseDownloadError {
    NOT_FOUND,
    UNKNOWN
}
