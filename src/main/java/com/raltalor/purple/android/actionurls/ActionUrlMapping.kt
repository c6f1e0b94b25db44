/*
 * Holds one match and replacement string pair, converted to and from JSON by a Moshi-generated
 * adapter.
 */
package com.raltalor.purple.android.actionurls

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionUrlMapping(
    @Json(name = "match")
    val match: String,
    @Json(name = "replacement")
    val replacement: String
)
