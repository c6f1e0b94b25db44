/*
 * Creates the push notification channel when this singleton is built, then turns received
 * PushMessages into system notifications that open MainActivity. Text comes from the notification
 * body, or from the "msg" data field for data-only messages of type "1". Messages without text are
 * only logged. An optional "deep_link" data value becomes the launch intent's data URI.
 */
package com.raltalor.purple.android.push

import javax.inject.Singleton
import javax.inject.Inject
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.raltalor.purple.android.MainActivity


import com.raltalor.purple.android.R
import mu.KLogging

/**
 * This class implements [PushManager.PushListener] to create a basic notification that can be triggered with Push messages.
 */
@Singleton
class PurplePushListener @Inject constructor(private val application: Application) : PushManager.PushListener {

    init {
        val channelId = application.getString(R.string.pushChannelId)

        val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when it is not already registered, so building the singleton
        // again leaves an existing channel untouched.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val notificationChannel = NotificationChannel(
                channelId,
                application.getString(R.string.pushChannelName),
                NotificationManager.IMPORTANCE_DEFAULT,
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    override fun onPushReceived(pushMessage: PushMessage) {
        val data = pushMessage.data
        val notification = pushMessage.notification

        val notificationTitle = notification?.title
        // Data fields are consulted only when no notification part exists. For example, data-only
        // {type "1", msg "Hi"} shows "Hi", while {type "2", msg "Hi"} shows nothing.
        val notificationMessage = if (notification != null) {
            notification.body
        } else if (data["type"] == "1") {
            // Data-only messages of type "1" carry their text under "msg"
            data["msg"]
        } else {
            null
        }

        if (notificationMessage == null) {
            // Push messages without a message are only logged.
            logger.warn { "Invalid push message, no message provided" }
            return
        }

        // Uri.parse does not validate, so any string here becomes the intent's data.
        val deepLinkUri = data["deep_link"]?.let {
            Uri.parse(it)
        }

        showNotification(
            notificationTitle,
            notificationMessage,
            deepLinkUri,
        )
    }

    /**
     * Token updates are ignored by this listener.
     */
    override fun onTokenReceived(token: String) {
    }

    @Suppress("LongMethod")
    private fun showNotification(title: String?, message: String, deepLink: Uri?) {
        val channelId = application.getString(R.string.pushChannelId)
        val contentSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val iconColor = ContextCompat.getColor(application, R.color.pushIconColor)

        val builder = NotificationCompat.Builder(application, channelId).apply {
            // A null title falls back to the pushDefaultTitle string.
            setContentTitle(title ?: application.getString(R.string.pushDefaultTitle))
            setContentText(message)
            setSmallIcon(R.drawable.pushSmallIcon)
            setSound(contentSound)
            setAutoCancel(true)
            setColor(iconColor)
            setColorized(true)
            // BigTextStyle lets the expanded notification show the full message instead of a
            // single truncated line.
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
        }

        // Selecting the notification opens MainActivity, carrying the deep link if there is one.
        val deepLinkActivityClass = MainActivity::class.java
        val deepLinkIntent = Intent(application, deepLinkActivityClass)

        deepLink?.let {
            deepLinkIntent.data = it
        }

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's data.
        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // The message hash serves as both request code and notification id. Two pushes with the
        // same text therefore replace each other's notification instead of stacking, and so do
        // different texts whose hashes collide.
        val requestCode = message.hashCode()
        val pendingIntent = PendingIntent.getActivity(
            application,
            requestCode,
            deepLinkIntent,
            pendingIntentFlags,
        )
        builder.setContentIntent(pendingIntent)

        val notificationManager = NotificationManagerCompat.from(application)
        notificationManager.notify(requestCode, builder.build())
    }

    companion object : KLogging()
}
