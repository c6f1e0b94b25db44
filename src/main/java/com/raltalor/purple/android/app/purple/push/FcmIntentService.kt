/*
 * Receives Firebase Cloud Messaging callbacks and hands each one to an injected PushManager:
 * incoming messages are repackaged as PushMessage values, and new registration tokens are passed
 * straight through.
 */
package com.raltalor.purple.android.app.purple.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.raltalor.purple.android.app.purple.HasPurpleApplicationComponent
import com.raltalor.purple.android.app.push.PushMessage
import javax.inject.Inject
import mu.KLogging

class FcmIntentService : FirebaseMessagingService() {
    @Inject
    lateinit var pushManager: PushManager

    companion object : KLogging()

    override fun onCreate() {
        /**
         * Injection runs after super.onCreate and before any callback, so pushManager is set
         * before it is used; reading the lateinit earlier would throw.
         */
        super.onCreate()
        (application as HasPurpleApplicationComponent).applicationComponent.inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        FcmIntentService.a().e { "onMessageReceived[message=$remoteMessage]" }
        // Null for data-only messages; a missing body becomes an empty string.
        val notification = remoteMessage.notification?.run {
            PushMessage.PushNotification(title, body ?: "")
        }
        pushManager.onMessageReceived(PushMessage(remoteMessage.from, remoteMessage.data, notification))
    }

    override fun onNewToken(token: String) {
        FcmIntentService.a().e { "onTokenRefresh" }
        pushManager.onNewToken(token)
    }
}
