/*
 * Contract for login, session tokens and entitlement state, plus enums for entitlement type, login
 * state and the reason for a login state change. Implementations publish login state and
 * entitlement attributes as StateFlows, and the login, store and refresh calls report their
 * outcome as a LoginResult. Each enum's parse function turns a name back into a constant and falls
 * back to a default instead of throwing.
 */
package com.raltalor.purple.android.entitlement

import androidx.activity.ComponentActivity
import com.raltalor.purple.android.tracking.AttributeConfig
import kotlinx.coroutines.flow.StateFlow

interface EntitlementManager {

    fun getEntitlementFlow(): StateFlow<AttributeConfig?>

    @Suppress("unused")
    fun getEntitlementType(): EntitlementType

    suspend fun loginWithOAuth(activity: ComponentActivity): LoginResult
    suspend fun loginWithCredentials(username: String, password: String): LoginResult
    suspend fun loginWithExternalToken(externalToken: String): LoginResult

    suspend fun storeSession(
        accessToken: String,
        refreshToken: String,
        loginName: String,
        roles: List<String?>
    ): LoginResult

    suspend fun syncEntitlements()

    fun isEntitled(): Boolean

    fun hasCredentials(): Boolean

    suspend fun refreshSession(): LoginResult

    suspend fun logout()

    val loginStateFlow: StateFlow<LoginState>

    val accessToken: String?

    fun updateToken(token: String?)

    @Suppress("unused")
    val refreshToken: String?

    val roles: List<String?>?

    val loginName: String?

    fun clearTokens(accessTokenOnly: Boolean, refreshTokenOnly: Boolean)

    @Suppress("unused")
    suspend fun launchOAuthLogin(activity: ComponentActivity)

    val isLoggedIn: Boolean

    enum class EntitlementType {
        NORMAL, OAUTH
    }

    enum class LoginState {
        LOGGED_OUT, LOGGING_IN, LOGGED_IN, LOGGED_IN_INVALID_CREDENTIALS, LOGGING_OUT;

        companion object {
            @JvmStatic
            fun parse(state: String): LoginState {
                // valueOf throws for any name that is not an exact constant name. Any exception
                // here maps to LOGGED_OUT, so parse("LOGGED_IN") gives LOGGED_IN but
                // parse("logged_in") gives LOGGED_OUT.
                try {
                    return valueOf(state)
                } catch (e: Exception) {
                    return LOGGED_OUT
                }
            }
        }
    }

    enum class LoginStateChangeReason {
        NONE, USER, AUTOMATIC;

        companion object {
            @JvmStatic
            fun parse(state: String): LoginStateChangeReason {
                // Same fallback rule as LoginState.parse: any name that is not an exact constant
                // name gives NONE.
                try {
                    return valueOf(state)
                } catch (e: Exception) {
                    return NONE
                }
            }
        }
    }
}
