package com.raltalor.purple.android.entitlement

/**
 * Subclass of [EntitlementLoginError] that should be thrown when the user tries to log in while (s)he is already logged in
 */
class AlreadyLoggedInError(
    msg: String? = null,
    cause: Throwable? = null
) : EntitlementLoginError(
    msg,
    cause
)
