/*
 * Carries an entitlement failure as an unchecked exception tagged with a Code. When no message is
 * given, the code's name is used, e.g. Code.WRONG_PASSWORD yields the message WRONG_PASSWORD.
 */
package com.raltalor.purple.android.catalog.graphql

class EntitlementError(
        val code: Code,
        message: String? = null,
        cause: Throwable? = null,
) : RuntimeException(message ?: code.name, cause) {

    fun isAuthenticationError(): Boolean {
        return code == Code.AUTHENTICATION_ERROR
    }

    enum class Code(val code: Int) {
        UNKNOWN(1),
        WRONG_PASSWORD_OR_USERNAME(2),
        USER_DEACTIVATED(3),
        AUTHENTICATION_ERROR(4), // entity not authenticated
        WRONG_PASSWORD(5),
        INSTALLATION_LIMIT_EXCEEDED(6),
        SYSTEM_ERROR_IN_REMOTE_SYSTEM(7),
        PARAMETER_ERROR_IN_REMOTE_SYSTEM(8),
        NETWORK(-1), // something network related failed
        ALREADY_LOGGED_IN(-2); // client already logged in at entitlement

        companion object {
            fun fromName(code: String): Code {
                // Matches enum names exactly and case-sensitively; any unmatched string falls back
                // to UNKNOWN instead of throwing.
                return values().firstOrNull { it.name == code } ?: UNKNOWN
            }
        }
    }
}
