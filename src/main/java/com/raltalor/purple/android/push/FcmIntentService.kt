/*
 * Receives FCM callbacks and converts each RemoteMessage into a PushMessage. It passes messages
 * and refreshed tokens to the injected PurplePushManager. Injection happens in onCreate, so
 * pushManager is set before any message or token callback runs.
 */
package com.raltalor.purple.android.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.raltalor.purple.android.HasPurpleApplicationComponent

import javax.inject.Inject
import mu.KLogging

/**
 * A [FirebaseMessagingService] implementation
 */
class FcmIntentService : FirebaseMessagingService() {

    @Inject
    lateinit var pushManager: PurplePushManager

    override fun onCreate() {
        super.onCreate()
        (application as HasPurpleApplicationComponent).applicationComponent.inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        logger.debug { "onMessageReceived[message=$remoteMessage]" }
        val notification = remoteMessage.notification?.let {
            // A notification without a body gets an empty body, while a missing title stays null.
            PushMessage.Notification(it.title, it.body ?: "")
        }
        val data = remoteMessage.data
        // The raw RemoteMessage travels alongside the extracted sender, data and notification.
        pushManager.onMessageReceived(
            PushMessage(remoteMessage.from, data, notification, remoteMessage),
        )
    }

    override fun onNewToken(token: String) {
        logger.debug { "onTokenRefresh" }
        pushManager.onTokenRefreshed(token)
    }

    companion object : KLogging()
}
