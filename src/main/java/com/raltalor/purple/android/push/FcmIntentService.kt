package com.raltalor.purple.android.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.raltalor.purple.android.HasPurpleApplicationComponent

import javax.inject.Inject
import mu.KLogging

/**
 * A [FirebaseMessagingService] implementation
 */
internal class FcmIntentService : FirebaseMessagingService() {

    @Inject
    lateinit var pushManager: PurplePushManager

    override fun onCreate() {
        super.onCreate()
        (application as HasPurpleApplicationComponent).purpleApplicationComponent.inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Companion.a().e { "onMessageReceived[message=$remoteMessage]" }
        val notification = remoteMessage.notification?.let {
            PushMessage.Notification(it.c(), it.a() ?: "")
        }
        val data = remoteMessage.data
        pushManager.onMessageReceived(
            PushMessage(remoteMessage.e(), data, notification, remoteMessage),
        )
    }

    override fun onNewToken(token: String) {
        Companion.a().e { "onTokenRefresh" }
        pushManager.onTokenRefreshed(token)
    }

    companion object : KLogging()
}
