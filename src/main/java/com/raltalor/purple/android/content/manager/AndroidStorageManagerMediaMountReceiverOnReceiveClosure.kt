/*
 * Formats a message naming the received intent when invoked; a null intent is rendered as "null".
 */
package com.raltalor.purple.android.content.manager

import android.content.Intent

internal class AndroidStorageManagerMediaMountReceiverOnReceiveClosure(private val intent: Intent?) :
    () -> Any? {
    override fun invoke(): Any {
        return "onReceive for intent: $intent"
    }
}
