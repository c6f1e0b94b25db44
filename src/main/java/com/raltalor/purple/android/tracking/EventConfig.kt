/*
 * Per-event tracking settings read from JSON under Gson names: an optional enabled flag, where
 * null means the key was absent, plus template and parameter string maps.
 */
package com.raltalor.purple.android.tracking

import com.google.gson.annotations.SerializedName

data class EventConfig(
    @SerializedName("enabled")
    val enabled: Boolean? = null,
    @SerializedName("templates")
    val templates: MutableMap<String, String> = mutableMapOf(),
    @SerializedName("parameters")
    val parameters: MutableMap<String, String> = mutableMapOf()
) {

    companion object
}
