package cataloginput

import com.apollographql.apollo3.api.Optional

/**
 * The app a catalog request comes from (GraphQL input `AppInfo`).
 */
data class AppInfo(
    val apiKey: Optional<String?> = Optional.Absent,
    val applicationId: String,
    val applicationVersion: String,
    val preview: Optional<Boolean?> = Optional.Absent,
)
