package webapi

/**
 * Parameters of the entitlement interface's `login`: the credentials the login page sends (none for an OAuth login).
 */
data class LoginParams(
    val username: String? = null,
    val password: String? = null
)
