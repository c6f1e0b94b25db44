/*
 * Formats an eject message for a media event when invoked; a null event prints as "null".
 */
package com.raltalor.purple.android.content.manager

internal class AndroidStorageManagerListenForStorageChangesClosure1x1(private val event: AndroidStorageManager.MediaMountReceiver.MediaEvent?) : () -> Any? {
    override fun invoke(): Any {
        return "Eject: $event"
    }
}
