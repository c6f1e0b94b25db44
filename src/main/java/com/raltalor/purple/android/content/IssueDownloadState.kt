package com.raltalor.purple.android.content

/**
 * Defines the current state of downloading an issue.
 */
public enum class IssueDownloadState {
    /**
     * There is no download activity for the issue.
     */
    IDLE,

    /**
     * The download is awaiting processing and is in a queue.
     */
    QUEUED,

    /**
     * The download is active and currently in progress.
     */
    DOWNLOADING,

    /**
     * The download is in the process of being paused.
     */
    PAUSING,

    /**
     * The download has been paused.
     */
    PAUSED,

    /**
     * The download has encountered an error.
     */
    FAILED
}
