package com.raltalor.purple.android.entitlement

/**
 * Session data of a successful login.
 */
data class LoginResult(
    val accessToken: String?,
    val refreshToken: String?,
    val loginName: String?,
    val roles: List<String?>?,
)
