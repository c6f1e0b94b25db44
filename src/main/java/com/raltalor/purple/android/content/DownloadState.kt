/*
 * Names five download states that callers can store, report or switch on.
 */
package com.raltalor.purple.android.content

public enum class DownloadState {
    NONE,
    QUEUED,
    DOWNLOADING,
    FAILED,
    COMPLETE
}
