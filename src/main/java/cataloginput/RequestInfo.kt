package cataloginput

import com.apollographql.apollo3.api.Optional
import com.raltalor.purple.android.catalog.type.Platform

/**
 * The device a catalog request comes from (GraphQL input `RequestInfo`).
 */
data class RequestInfo(
    val deviceId: String,
    val locale: String,
    val platform: Platform,
    val model: String,
    val operatingSystem: String,
    val smallestScreenWidthDp: Optional<Int?> = Optional.Absent,
)
