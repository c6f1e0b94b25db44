package webapi

/**
 * Parameters of the entitlement interface's `invalidateTokens`: which tokens to clear.
 */
data class InvalidateParams(
    val clearAccessToken: Boolean = false,
    val clearRefreshToken: Boolean = false
)
