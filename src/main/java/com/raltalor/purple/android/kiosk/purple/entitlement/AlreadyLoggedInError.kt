package com.raltalor.purple.android.kiosk.purple.entitlement

/**
 * Represents the occurrence of a user trying to log in when he is already logged in.
 */
class AlreadyLoggedInError(
        message: String? = null,
        cause: Throwable? = null
) : EntitlementLoginError(message, cause)
