/*
 * Holds a resources URL together with its last-modified value, read from JSON.
 */
package com.raltalor.purple.android.config

import com.google.gson.annotations.SerializedName

data class ResourcesConfig(
        @field:SerializedName("url") val url: String,
        @field:SerializedName("lastModified") val lastModified: Long
)
