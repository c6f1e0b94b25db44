package com.raltalor.purple.android.kiosk.purple.entitlement

/**
 * Represents the occurrence of a failed login attempt against the entitlement endpoint.
 *
 * Contains an [EntitlementErrorCode] for more details about the event that occurred.
 *
 * @param code The underlying entitlement endpoint error code of the error that occurred.
 * @param message An optional error message.
 * @param cause The underlying throwable instance that caused this exception.
 */
class EntitlementLoginFailedException(
        val code: EntitlementErrorCode,
        message: String? = null,
        cause: Throwable? = null
) : EntitlementLoginError(message, cause)
