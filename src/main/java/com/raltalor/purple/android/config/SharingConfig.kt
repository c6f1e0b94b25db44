/*
 * Holds URL templates for sharing the app and its content; both stay mutable after Gson parsing.
 */
package com.raltalor.purple.android.config

import com.google.gson.annotations.SerializedName

data class SharingConfig(
        @field:SerializedName("appUrlTemplate") var appUrlTemplate: String,
        @field:SerializedName("contentUrlTemplate")
        var contentUrlTemplate: String)
