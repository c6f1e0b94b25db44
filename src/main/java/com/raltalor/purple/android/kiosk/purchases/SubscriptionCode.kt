/*
 * Moshi-serializable record of a code string and its millisecond timestamp, which defaults to
 * construction time.
 */
package com.raltalor.purple.android.kiosk.purchases

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubscriptionCode(
        @Json(name = "code") val code: String,
        @Json(name = "time") val time: Long = System.currentTimeMillis()
)
