/*
 * Declares the contract for logging a user in to obtain entitlements and for tracking the
 * resulting session. Login comes as RxJava Single variants and as suspending variants, one of
 * which is driven by a ComponentActivity. Session data (token, customer id, username, entitlement
 * list) is exposed as nullable properties. Login status can be read from a StateFlow of
 * LoginState, from boolean checks, or from a stream of EntitlementEvent values.
 */
package com.raltalor.purple.android.kiosk.entitlement

import androidx.activity.ComponentActivity
import com.raltalor.purple.android.kiosk.purple.entitlement.AlreadyLoggedInError
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementLoginFailedException
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.flow.StateFlow

/**
 * Manages entitlements
 */
interface EntitlementManager {

    fun observeEvents(): Observable<EntitlementEvent>

    fun observeLoginState(): Single<EntitlementState>

    val entitlementType: EntitlementType

    val sessionToken: String?

    val customerId: String?

    val username: String?

    val entitlements: List<String>?

    @Throws(AlreadyLoggedInError::class, EntitlementLoginFailedException::class)
    suspend fun loginSuspend(username: String, password: String): EntitlementResult

    fun login(username: String): Single<EntitlementResult>

    fun loginWithDetails(
        username: String,
        password: String,
        token: String?,
        entitlements: List<String>?
    ): Single<EntitlementResult>

    suspend fun loginWithActivity(activity: ComponentActivity): EntitlementResult

    fun login(username: String, password: String): Single<EntitlementResult>

    fun restoreSession(): Single<EntitlementResult>

    fun clearSession()

    fun removeEntitlement(productId: String)

    fun storeSessionToken(jwtToken: String?)

    /**
     * Unlike observeLoginState, which emits one EntitlementState, this always holds the current
     * LoginState and hands the latest value to each new collector.
     */
    val loginState: StateFlow<LoginState>
    fun isLoggedIn(): Boolean
    fun isLoginRequired(): Boolean
    fun hasValidSession(): Boolean

    enum class EntitlementType {
        NORMAL,
        OAUTH
    }

    /**
     * States the entitlement manager can be in.
     */
    enum class LoginState {
        LOGGED_OUT,

        LOGGING_IN,

        LOGGED_IN,

        LOGGED_IN_INVALID_CREDENTIALS,

        LOGGING_OUT;

        companion object {
            /** Parses a state name, falling back to [LOGGED_OUT] for unknown values. */
            @JvmStatic
            fun parse(state: String): LoginState =
                try {
                    // valueOf matches the exact constant name, so "LOGGED_IN" parses but
                    // "logged_in" throws IllegalArgumentException here and becomes LOGGED_OUT.
                    valueOf(state)
                } catch (e: Exception) {
                    LOGGED_OUT
                }
        }
    }

    /**
     * Reasons for login state changes of the entitlement manager.
     */
    enum class LoginStateChangeReason {
        NONE,
        USER,
        AUTOMATIC;

        companion object {
            /** Parses a reason name, falling back to [NONE] for unknown values. */
            @JvmStatic
            fun parse(state: String): LoginStateChangeReason =
                try {
                    // The same case-sensitive rule applies: "USER" gives USER, while "user" or any
                    // unlisted name is caught and mapped to NONE.
                    valueOf(state)
                } catch (e: Exception) {
                    NONE
                }
        }
    }
}
