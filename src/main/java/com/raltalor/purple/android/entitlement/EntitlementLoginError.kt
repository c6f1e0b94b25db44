package com.raltalor.purple.android.entitlement

/**
 * Abstract class for less generic version of [Exception] objects thrown by the [EntitlementManager] for authentication
 * operations (log in, log out, refresh token etc).
 * It functions as the superclass of all other specific error types that are thrown by the [EntitlementManager].
 * Those specific error types include:
 * - [AlreadyLoggedInError]
 * - [EntitlementLoginFailedException]
 */
abstract class EntitlementLoginError(
    msg: String? = null,
    cause: Throwable? = null
) : Exception(msg, cause)
