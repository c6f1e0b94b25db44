package com.raltalor.purple.android.kiosk.purple.entitlement

/**
 * Base class of the errors that may occur during an entitlement login.
 */
abstract class EntitlementLoginError(
        message: String? = null,
        cause: Throwable? = null
) : Exception(message, cause)
