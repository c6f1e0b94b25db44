package com.raltalor.purple.android.content.manager

/**
 * Icons of the download notifications.
 */
object DownloadIcons {
    /** Small icon of the download notifications. */
    val notificationIcon: Int = android.R.drawable.stat_sys_download

    /** Icon of the action that stops a download. */
    val stopDownloadIcon: Int = android.R.drawable.ic_menu_close_clear_cancel
}
