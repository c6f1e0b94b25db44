package com.raltalor.purple.android.content.manager.downloads

import android.content.Context
import androidx.core.app.NotificationCompat
import com.raltalor.purple.android.content.manager.SimpleNotifier
import com.raltalor.purple.android.content.manager.TrackingEvent

internal class DownloadWorkerGroupNotificationBuilderClosure2(
    private val context: Context
) : () -> NotificationCompat.Builder {

    override fun invoke(): NotificationCompat.Builder {
        return NotificationCompat.Builder(
            context,
            "CHANNEL_ID_DOWNLOADS"
        ).U(TrackingEvent.notificationIcon).z(
            context.getString(SimpleNotifier.downloadsNotificationTitle)
        ).M(true).T(false)
    }
}
