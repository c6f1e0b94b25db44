/*
 * Creates a new AndroidStorageManager.MediaMountReceiver instance on every invocation, with no
 * shared state.
 */
package com.raltalor.purple.android.content.manager

internal object AndroidStorageManagerMediaMountReceiverClosure2 : () -> AndroidStorageManager.MediaMountReceiver {
    override fun invoke(): AndroidStorageManager.MediaMountReceiver {
        return AndroidStorageManager.MediaMountReceiver()
    }
}
