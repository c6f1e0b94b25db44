/*
 * Declares the push contract: init and registerForPushes are suspend functions called from a
 * coroutine, incoming messages go to onMessageReceived, and PushListener callbacks deliver tokens
 * and pushes.
 */
package com.raltalor.purple.android.push

import androidx.annotation.Keep

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this interface.
 */
@Keep
interface PushManager {

    /**
     * Enables or disables push, depending on whether it is available and enabled
     */
    suspend fun init()

    fun onMessageReceived(remoteMessage: PushMessage)

    interface PushListener {
        fun onTokenReceived(token: String)
        fun onPushReceived(pushMessage: PushMessage)
    }

    fun registerPushListener(pushListener: PushListener)

    fun unregisterPushListener(pushListener: PushListener)

    suspend fun registerForPushes()

    companion object {
        const val PUSH_TYPE_MESSAGE = "1"
        const val KEY_TYPE = "type"
        const val KEY_MESSAGE = "msg"
        const val KEY_DEEP_LINK = "deep_link"
    }
}
