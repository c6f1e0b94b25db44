/*
 * Builds a message about an invalid default tracking config from a parse exception, built only
 * when invoked; a null exception message appears as the text null.
 */
package com.raltalor.purple.android.tracking

import com.google.gson.JsonParseException

internal class PurpleTrackingManagerLoadDefaultTrackingConfigClosure2x2(private val exception: JsonParseException) : () -> String by({
    "Invalid default tracking config found: ${exception.message}"
})
