/*
 * Answers the login action URL only while the main activity is started, registering with the
 * ActionUrlManager on start and leaving on stop. A login request does nothing beyond logging when
 * someone is already logged in. Otherwise it runs the OAuth flow for OAuth entitlements or
 * navigates to the manual login screen. A matched login URL always reports true, whatever the
 * login outcome.
 */
package com.raltalor.purple.android

import javax.inject.Inject
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.navigation.NavigationDirections
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlHandler
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.entitlement.LoginMode
import com.raltalor.purple.android.entitlement.OAuthLoginCancelledException
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.tracking.TrackingManager
import java.util.regex.Pattern
import kioskconfig.KioskConfigurationManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import mu.KLogging
import patterns.ActionUrlPatterns

/**
 * Handles the entitlement action URLs of the [MainActivity]: the login (`purple://kiosk/entitlement/login/open`)
 * starts the OAuth login of the [EntitlementManager], or opens the HTML login screen.
 */
class EntitlementActionUrlHandler @Inject constructor(
    private val mainActivity: MainActivity,
    private val actionUrlManager: ActionUrlManager,
    private val kioskConfigurationManager: KioskConfigurationManager,
    private val entitlementManager: EntitlementManager,
    private val kioskManager: KioskManager,
    private val trackingManager: TrackingManager,
    private val dispatcherProvider: DispatcherProvider,
) : ActionUrlHandler {

    /**
     * Computed once at construction from the kiosk setting: the login pattern when kiosk mode is
     * on, otherwise an empty list. Nothing in this class changes it later.
     */
    override val supportedActionUrls: MutableStateFlow<List<Pattern>> = MutableStateFlow(computeSupportedActionUrls())

    init {
        // Registration spans onStart to onStop, so the handler is listed with the manager only
        // while the activity is started. An observer added to an already started lifecycle gets
        // onStart right away.
        mainActivity.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    actionUrlManager.addActionUrlHandler(this@EntitlementActionUrlHandler)
                }

                override fun onStop(owner: LifecycleOwner) {
                    actionUrlManager.removeActionUrlHandler(this@EntitlementActionUrlHandler)
                }
            },
        )
    }

    private fun computeSupportedActionUrls(): List<Pattern> =
        if (kioskConfigurationManager.isKioskEnabled) listOf(ActionUrlPatterns.LOGIN) else emptyList()

    /**
     * Runs on the main dispatcher because the login path navigates and starts the OAuth flow with
     * the activity. Any URL other than the login pattern yields false.
     */
    override suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean =
        withContext(dispatcherProvider.main) {
            val url = actionUrl.actionUri.toString()
            if (ActionUrlPatterns.LOGIN.matcher(url).matches()) login() else false
        }

    private suspend fun login(): Boolean {
        // An existing session counts as handled: true is returned without starting another login.
        if (entitlementManager.isLoggedIn) {
            logger.info { "Login requested, but already logged in as ${entitlementManager.loginName}" }
            return true
        }
        when (entitlementManager.getEntitlementType()) {
            EntitlementManager.EntitlementType.OAUTH ->
                try {
                    // A user cancellation is only logged at info level, and any other exception is
                    // logged as a warning and swallowed. Neither reaches the caller.
                    entitlementManager.loginWithOAuth(mainActivity)
                } catch (e: OAuthLoginCancelledException) {
                    logger.info { "OAuth login cancelled" }
                } catch (e: Exception) {
                    logger.warn(e) { "OAuth login failed: ${e.message}" }
                }
            EntitlementManager.EntitlementType.NORMAL ->
                NavigationHelper.navigate(
                    mainActivity.navController,
                    mainActivity,
                    NavigationDirections.navigateToEntitlementLogin(LoginMode.MANUAL_LOGIN),
                )
        }
        return true
    }

    companion object : KLogging()
}
