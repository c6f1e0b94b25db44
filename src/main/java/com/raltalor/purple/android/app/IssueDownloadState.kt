/*
 * Lists the states an issue's download can be in, including pausing and failure.
 */
package com.raltalor.purple.android.app

enum class IssueDownloadState {
    IDLE,
    QUEUED,
    DOWNLOADING,
    PAUSING,
    PAUSED,
    FAILED,
}
