/*
 * Message supplier for an invalid tracking config; a null exception message prints as "null".
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerLoadDynamicTrackingConfigClosure2x2(private val exception: Exception) : () -> String by({
    "Invalid tracking config found: ${exception.message}"
})
