package webapi

/**
 * The user data handed to the web page by the entitlement interface.
 */
data class UserData(
    val refreshToken: String?,
    val accessToken: String?,
    val loginName: String?,
    val roles: List<String?>?,
    val loginState: String
)
