/*
 * Message supplier for a tracking-config load error; a null exception message prints as "null".
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerLoadTrackingConfigClosure1x1x1(private val exception: Exception) : () -> String by({
    "Error while loading tracking config: ${exception.message}"
})
