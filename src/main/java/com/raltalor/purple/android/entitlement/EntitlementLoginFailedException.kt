package com.raltalor.purple.android.entitlement

/**
 * Subclass of [EntitlementLoginError] that can be thrown when, for example, the authentication process with the backend
 * fails. The field [code] of this class represents the specific authentication error.
 *
 * See also the [EntitlementErrorCode] enum for more details.
 */
class EntitlementLoginFailedException(
    val code: EntitlementErrorCode,
    msg: String? = null,
    cause: Throwable? = null
) : EntitlementLoginError(msg, cause)
