/*
 * Names the integer error codes of the entitlement endpoint, one constant for each code from 1 to
 * 8.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement

/**
 * Error codes that may be returned by the entitlement endpoint.
 */
enum class EntitlementErrorCode(val code: Int) {
    UNKNOWN_ERROR(1),
    WRONG_PASSWORD_OR_USERNAME(2),
    USER_DEACTIVATED(3),
    AUTHENTICATION_ERROR(4),
    WRONG_PASSWORD(5),
    INSTALLATION_LIMIT_EXCEEDED(6),
    SYSTEM_ERROR_IN_REMOTE_SYSTEM(7),
    PARAMETER_ERROR_IN_REMOTE_SYSTEM(8);

    companion object {
        /**
         * Scans values() in order, so fromCode(6) gives INSTALLATION_LIMIT_EXCEEDED, while
         * unlisted codes such as 0 or 9 give UNKNOWN_ERROR.
         */
        fun fromCode(code: Int): EntitlementErrorCode =
                values().find { it.code == code } ?: UNKNOWN_ERROR
    }

}
