/*
 * Exposes entitlement operations to JavaScript running in a WebView. Each method takes a callback
 * id and runs its work through the base class's launchWithResult or launchWithoutResult helpers on
 * its scope. State and tokens come from EntitlementManager. Failures are raised as
 * JavascriptApiException carrying string codes the page can match on.
 */
package com.raltalor.purple.android.ui.web.entitlement

import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import mu.KLogging
import webapi.InvalidateParams
import webapi.LoginParams
import webapi.UserData
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.raltalor.purple.android.catalog.graphql.EntitlementError
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.entitlement.EntitlementManager.LoginState
import com.raltalor.purple.android.entitlement.EntitlementLoginFailedException
import com.raltalor.purple.android.entitlement.OAuthLoginCancelledException
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.JavascriptApiException
import com.raltalor.purple.android.ui.findActivity
import com.raltalor.purple.android.ui.web.parseAs
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EntitlementJavaScriptInterface @AssistedInject constructor(
    @Assisted webView: WebView,
    dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
    private val entitlementManager: EntitlementManager
) : BaseJavaScriptInterface(webView, dispatcherProvider) {
    companion object : KLogging()

    /**
     * Several codes share one name: WRONG_PASSWORD, WRONG_PASSWORD_OR_USERNAME and
     * AUTHENTICATION_ERROR all become INVALID_CREDENTIALS, and both remote-system errors become
     * CONFIGURATION_ERROR. The when has no else branch, so any new Code value needs a branch here
     * before this compiles.
     */
    private fun EntitlementError.Code.getErrorCodeName(): String {
        return when (this) {
            EntitlementError.Code.UNKNOWN -> "UNKNOWN"
            EntitlementError.Code.USER_DEACTIVATED -> "USER_DEACTIVATED"
            EntitlementError.Code.WRONG_PASSWORD_OR_USERNAME -> "INVALID_CREDENTIALS"
            EntitlementError.Code.INSTALLATION_LIMIT_EXCEEDED -> "INSTALLATION_LIMIT_EXCEEDED"
            EntitlementError.Code.SYSTEM_ERROR_IN_REMOTE_SYSTEM -> "CONFIGURATION_ERROR"
            EntitlementError.Code.PARAMETER_ERROR_IN_REMOTE_SYSTEM -> "CONFIGURATION_ERROR"
            EntitlementError.Code.NETWORK -> "NETWORK"
            EntitlementError.Code.AUTHENTICATION_ERROR -> "INVALID_CREDENTIALS"
            EntitlementError.Code.ALREADY_LOGGED_IN -> "ALREADY_LOGGED_IN"
            EntitlementError.Code.WRONG_PASSWORD -> "INVALID_CREDENTIALS"
        }
    }

    @JavascriptInterface
    fun getUserData(callbackId: String) {
        scope.launchWithResult(callbackId) {
            // Values are read from the manager at the moment the coroutine runs, so they show the
            // state at that time.
            UserData(
                refreshToken = entitlementManager.refreshToken,
                accessToken = entitlementManager.accessToken,
                loginName = entitlementManager.loginName,
                roles = entitlementManager.roles,
                loginState = when (entitlementManager.loginStateFlow.value) {
                    // Transitional states report the state being left: LOGGING_IN reads as
                    // LOGGED_OUT and LOGGING_OUT as LOGGED_IN, so the page only ever sees three
                    // values.
                    LoginState.LOGGED_OUT -> "LOGGED_OUT"
                    LoginState.LOGGING_IN -> "LOGGED_OUT"
                    LoginState.LOGGED_IN -> "LOGGED_IN"
                    LoginState.LOGGED_IN_INVALID_CREDENTIALS -> "RELOGIN_REQUIRED"
                    LoginState.LOGGING_OUT -> "LOGGED_IN"
                }
            )
        }
    }

    @JavascriptInterface
    fun invalidateTokens(callbackId: String, params: String?) {
        scope.launchWithoutResult(callbackId) {
            // Missing or unparsable params fall back to the defaults
            val invalidateParams = params.parseAs<InvalidateParams>() ?: InvalidateParams()

            entitlementManager.clearTokens(
                invalidateParams.clearAccessToken,
                invalidateParams.clearRefreshToken
            )
        }
    }

    @JavascriptInterface
    fun login(callbackId: String, params: String?) {
        scope.launchWithResult(callbackId) {
            // The WebView must be hosted in a ComponentActivity, otherwise this cast throws before
            // any login starts.
            val activity = findActivity(webView.context) as ComponentActivity
            // Params without a username count as absent, so login falls back to OAuth; a missing
            // password is passed as an empty string.
            val credentials = params.parseAs<LoginParams>()?.takeIf { it.username != null }
            withContext(Dispatchers.Main) {
                // The try/catch is an expression, so the login result flows into the let below;
                // only EntitlementLoginFailedException is translated, and other exceptions
                // propagate unchanged.
                try {
                    if (credentials != null) {
                        entitlementManager.loginWithCredentials(credentials.username!!, credentials.password.orEmpty())
                    } else {
                        entitlementManager.loginWithOAuth(activity)
                    }
                } catch (e: EntitlementLoginFailedException) {
                    // Only an EntitlementError cause keeps its specific code; a null or other
                    // cause maps to UNKNOWN, so the page receives "UNKNOWN".
                    val code = (e.cause as? EntitlementError)?.code ?: EntitlementError.Code.UNKNOWN
                    throw JavascriptApiException(code.getErrorCodeName(), e.message, e)
                }.let {
                    // Tokens and roles come from the login result, but loginName is read from the
                    // manager afterwards; loginState is always LOGGED_IN on success.
                    UserData(
                        refreshToken = it.refreshToken,
                        accessToken = it.accessToken,
                        loginName = entitlementManager.loginName,
                        roles = it.roles,
                        loginState = "LOGGED_IN"
                    )
                }
            }
        }
    }

    @JavascriptInterface
    fun logout(callbackId: String) {
        val context = webView.context
        // This runs on the calling thread before the coroutine launches, so a
        // non-ComponentActivity host fails here rather than inside the callback.
        val activity = findActivity(context) as ComponentActivity

        scope.launchWithoutResult(callbackId) {
            // Logging out while not logged in is rejected with NOT_LOGGED_IN before the manager is
            // touched.
            if (entitlementManager.isLoggedIn.not()) {
                throw JavascriptApiException("NOT_LOGGED_IN")
            }
            try {
                entitlementManager.logout()
            } catch (e: OAuthLoginCancelledException) {
                throw JavascriptApiException("CANCELLED", e.message, e)
            } catch (e: Exception) {
                logger.warn(e) { "Logout failed: ${e.message}" }
            }
        }
    }

}
