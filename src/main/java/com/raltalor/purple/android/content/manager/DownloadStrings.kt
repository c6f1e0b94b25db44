package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.R

/**
 * Texts of the download notifications.
 */
object DownloadStrings {
    /** Title of the notification of the download service. */
    val downloadServiceTitle: Int = R.string.kiosk_downloads_notification_title

    /** Text of a download's notification before its first progress. */
    val downloadStarting: Int = R.string.download_starting

    /** Label of the action that stops a download. */
    val downloadStopAction: Int = R.string.download_stop_action

    /** Text of a download's notification with its time (one argument, the formatted time). */
    val downloadElapsedTime: Int = R.string.download_elapsed_time
}
