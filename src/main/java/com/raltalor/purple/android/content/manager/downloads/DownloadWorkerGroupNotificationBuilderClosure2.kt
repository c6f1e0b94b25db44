/*
 * Creates a new notification builder for downloads on each call, bound to the CHANNEL_ID_DOWNLOADS
 * channel, with the system download icon and a localized title.
 */
package com.raltalor.purple.android.content.manager.downloads

import android.content.Context
import androidx.core.app.NotificationCompat
import com.raltalor.purple.android.R

internal class DownloadWorkerGroupNotificationBuilderClosure2(
    private val context: Context
) : () -> NotificationCompat.Builder {

    override fun invoke(): NotificationCompat.Builder {
        // setOngoing(true) keeps the notification from being swiped away, and setShowWhen(false)
        // hides its timestamp.
        return NotificationCompat.Builder(
            context,
            "CHANNEL_ID_DOWNLOADS"
        ).setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(
            context.getString(R.string.kiosk_downloads_notification_title)
        ).setOngoing(true).setShowWhen(false)
    }
}
