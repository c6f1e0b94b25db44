/*
 * The login state lives in a flow that setLoginState mirrors to settings, and each change
 * recomputes the entitlement flow. Tokens, login name and roles are read back from settings on
 * every access instead of being cached. Credential and external-token logins set LOGGING_IN, run a
 * catalog query through session and store the answered session; on failure they restore the
 * previous state. refreshSession swaps in a new access token, or marks the credentials invalid
 * when the catalog refuses it.
 */
package com.raltalor.purple.android.entitlement

import androidx.activity.ComponentActivity
import catalogquery.QueryProvider
import com.apollographql.apollo3.api.Query
import com.raltalor.purple.android.catalog.CatalogQuery
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.catalog.graphql.EntitlementError
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import com.raltalor.purple.android.config.EntitlementConfig
import com.raltalor.purple.android.entitlement.EntitlementManager.EntitlementType
import com.raltalor.purple.android.entitlement.EntitlementManager.LoginState
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.tracking.AttributeConfig
import com.raltalor.purple.android.tracking.TrackingManager
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kioskconfig.KioskConfigurationManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import metadata.MetadataManager
import mu.KLogging
import org.json.JSONArray
import outcome.Failure
import outcome.Success
import persistence.PersistentDataService

/**
 * The app's [EntitlementManager]: keeps the session of the logged-in user (tokens, login name, roles) in the
 * [PersistentDataService], so it survives restarts, tells the [UserManager] the user's roles and gives the
 * login state as metadata.
 *
 * Logins (credentials, external token) and session refreshes are the catalog's login queries, run through the
 * [GraphQLCatalogRepository]; a refused one fails with an [EntitlementLoginFailedException] whose cause is the
 * [EntitlementError] the catalog answered. OAuth logins have no sign-in here and fail likewise.
 */
@Singleton
class PurpleEntitlementManager @Inject constructor(
    private val session: KioskConfigurationManager,
    private val settings: PersistentDataService,
    private val trackingManager: TrackingManager,
    private val userManager: UserManager,
    private val metadataManager: MetadataManager,
    private val actionUrlManager: ActionUrlManager,
    private val kioskProvider: Provider<KioskManager>,
    private val catalogRepository: GraphQLCatalogRepository,
    private val config: EntitlementConfig,
) : EntitlementManager, MetadataManager.MetadataListener {

    /**
     * Without a stored access token the state is LOGGED_OUT, whatever state was saved; with one,
     * the saved name goes to LoginState.parse, and LOGGED_IN is used when no name was saved.
     */
    private val loginState = MutableStateFlow(
        if (settings.getString(KEY_ACCESS_TOKEN, null) != null) {
            LoginState.parse(settings.getString(KEY_LOGIN_STATE, null) ?: LoginState.LOGGED_IN.name)
        } else {
            LoginState.LOGGED_OUT
        }
    )

    private val entitlement = MutableStateFlow<AttributeConfig?>(null)

    /** Builds the login queries (a provider: the [QueryProvider] asks this manager for the account's token). */
    @Inject
    lateinit var queryProvider: Provider<QueryProvider>

    override val loginStateFlow: StateFlow<LoginState> = loginState.asStateFlow()

    override val accessToken: String?
        get() = settings.getString(KEY_ACCESS_TOKEN, null)

    override val refreshToken: String?
        get() = settings.getString(KEY_REFRESH_TOKEN, null)

    override val loginName: String?
        get() = settings.getString(KEY_LOGIN_NAME, null)

    /**
     * Stored as a JSON array string; null when no roles are stored.
     */
    override val roles: List<String?>?
        get() = settings.getString(KEY_ROLES, null)?.let { json ->
            JSONArray(json).let { array -> (0 until array.length()).map { array.optString(it) } }
        }

    /**
     * LOGGED_IN_INVALID_CREDENTIALS counts as logged in: the session stays stored until it is
     * cleared.
     */
    override val isLoggedIn: Boolean
        get() = loginState.value == LoginState.LOGGED_IN || loginState.value == LoginState.LOGGED_IN_INVALID_CREDENTIALS

    /**
     * Registers for metadata requests and publishes a first entitlement value based on the
     * restored state.
     */
    init {
        metadataManager.addListener(this)
        updateEntitlement()
    }

    override fun getEntitlementFlow(): StateFlow<AttributeConfig?> = entitlement.asStateFlow()

    override fun getEntitlementType(): EntitlementType =
        if (config is EntitlementConfig.OAuthEntitlement) EntitlementType.OAUTH else EntitlementType.NORMAL

    override suspend fun loginWithOAuth(activity: ComponentActivity): LoginResult {
        launchOAuthLogin(activity)
        return currentSession()
    }

    override suspend fun launchOAuthLogin(activity: ComponentActivity) {
        // Without an OAuth config the error code is PARAMETER_ERROR_IN_REMOTE_SYSTEM; with one,
        // unavailable gives SYSTEM_ERROR_IN_REMOTE_SYSTEM.
        val oauth = config as? EntitlementConfig.OAuthEntitlement
            ?: throw EntitlementLoginFailedException(EntitlementErrorCode.PARAMETER_ERROR_IN_REMOTE_SYSTEM, "OAuth is not configured")
        throw unavailable("OAuth login at ${oauth.loginUrl}")
    }

    override suspend fun loginWithCredentials(username: String, password: String): LoginResult {
        // Only LOGGED_IN refuses with AlreadyLoggedInError; every other state, including
        // LOGGED_IN_INVALID_CREDENTIALS, may log in again.
        checkNotLoggedIn()
        return login("credentialsLogin") { credentialsLogin(username, password) }
    }

    override suspend fun loginWithExternalToken(externalToken: String): LoginResult {
        checkNotLoggedIn()
        return login("externalTokenLogin") { externalTokenLogin(externalToken) }
    }

    override suspend fun storeSession(
        accessToken: String,
        refreshToken: String,
        loginName: String,
        roles: List<String?>
    ): LoginResult {
        // Settings are written before the state changes, so observers of loginStateFlow see
        // LOGGED_IN only once the tokens and roles can be read. Null roles stay in the stored JSON
        // but are not passed to the UserManager.
        settings.putString(KEY_ACCESS_TOKEN, accessToken)
        settings.putString(KEY_REFRESH_TOKEN, refreshToken)
        settings.putString(KEY_LOGIN_NAME, loginName)
        settings.putString(KEY_ROLES, JSONArray(roles).toString())
        userManager.setUserRoles(roles.filterNotNull())
        setLoginState(LoginState.LOGGED_IN)
        logger.info { "Session of $loginName stored" }
        return currentSession()
    }

    override suspend fun syncEntitlements() {
        // Does nothing when logged out; otherwise it sends the stored roles again and recomputes
        // the entitlement without asking the catalog.
        if (!isLoggedIn) {
            return
        }
        userManager.setUserRoles(roles.orEmpty().filterNotNull())
        updateEntitlement()
    }

    /**
     * An unrestricted kiosk entitles everyone; a restricted one entitles only LOGGED_IN, so
     * invalid credentials lose access while still counting as logged in.
     */
    override fun isEntitled(): Boolean = !session.isKioskRestricted || loginState.value == LoginState.LOGGED_IN

    override fun hasCredentials(): Boolean = refreshToken != null

    override suspend fun refreshSession(): LoginResult {
        if (refreshToken == null) {
            throw EntitlementLoginFailedException(EntitlementErrorCode.AUTHENTICATION_ERROR, "No session to refresh")
        }
        val refreshToken = refreshToken!!
        return try {
            // Only the access token is replaced; the refresh token, login name and roles stay as
            // stored. A refused refresh marks the credentials invalid, keeps the session and
            // rethrows.
            val session = session("refreshSession") { refreshSession(refreshToken) }
            updateToken(session.getValue("accessToken") as String)
            currentSession()
        } catch (e: EntitlementLoginFailedException) {
            setLoginState(LoginState.LOGGED_IN_INVALID_CREDENTIALS)
            throw e
        }
    }

    override suspend fun logout() {
        // LOGGING_OUT is published before the session is cleared and LOGGED_OUT after it; each one
        // is persisted and recomputes the entitlement.
        setLoginState(LoginState.LOGGING_OUT)
        clearSession()
        setLoginState(LoginState.LOGGED_OUT)
        logger.info { "Logged out" }
    }

    /**
     * A null or blank token is ignored; a new token lifts LOGGED_IN_INVALID_CREDENTIALS back to
     * LOGGED_IN, and other states stay as they are.
     */
    override fun updateToken(token: String?) {
        if (token.isNullOrBlank()) {
            return
        }
        settings.putString(KEY_ACCESS_TOKEN, token)
        if (loginState.value == LoginState.LOGGED_IN_INVALID_CREDENTIALS) {
            setLoginState(LoginState.LOGGED_IN)
        }
    }

    override fun clearTokens(accessTokenOnly: Boolean, refreshTokenOnly: Boolean) {
        // Access token only: the user stays logged in with invalid credentials. Refresh token
        // only: the state is unchanged. Both flags or neither: the whole session is cleared and
        // the user is logged out.
        when {
            accessTokenOnly && !refreshTokenOnly -> {
                settings.remove(KEY_ACCESS_TOKEN)
                setLoginState(LoginState.LOGGED_IN_INVALID_CREDENTIALS)
            }
            refreshTokenOnly && !accessTokenOnly -> settings.remove(KEY_REFRESH_TOKEN)
            else -> {
                clearSession()
                setLoginState(LoginState.LOGGED_OUT)
            }
        }
    }

    /**
     * The login name is null when no session is stored.
     */
    override fun getMetadata(): Map<String, String?> = mapOf(
        "entitlement_login_state" to loginState.value.name,
        "entitlement_login_name" to loginName,
    )

    private fun currentSession() = LoginResult(accessToken, refreshToken, loginName, roles)

    private fun checkNotLoggedIn() {
        if (loginState.value == LoginState.LOGGED_IN) {
            throw AlreadyLoggedInError("Already logged in as $loginName")
        }
    }

    /** Logs in with the session that the catalog's login query [field] answers, and stores it. */
    private suspend fun login(field: String, query: QueryProvider.() -> CatalogQuery): LoginResult {
        // The earlier state is kept so that a refused login restores it; for example,
        // LOGGED_IN_INVALID_CREDENTIALS stays instead of becoming LOGGED_OUT.
        val state = loginState.value
        setLoginState(LoginState.LOGGING_IN)
        val session = try {
            session(field, query)
        } catch (e: EntitlementLoginFailedException) {
            setLoginState(state)
            throw e
        }
        // accessToken, refreshToken and loginName must be present in the answer; missing or null
        // roles become an empty list.
        @Suppress("UNCHECKED_CAST")
        return storeSession(
            session.getValue("accessToken") as String,
            session.getValue("refreshToken") as String,
            session.getValue("loginName") as String,
            session["roles"] as List<String?>? ?: emptyList(),
        )
    }

    /** The session (accessToken, refreshToken, loginName, roles) that the catalog answers to [query] in its root [field]. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun session(field: String, query: QueryProvider.() -> CatalogQuery): Map<String, Any?> =
        when (val outcome = catalogRepository.fetch(queryProvider.get().query() as Query<Query.Data>)) {
            is Failure -> throw EntitlementLoginFailedException(EntitlementErrorCode.ERROR_NETWORK, outcome.error.message, outcome.error)
            is Success -> (outcome.value.data as CatalogQuery.Data).json[field] as Map<String, Any?>?
                ?: outcome.value.nonFatalErrors.firstOrNull().let { error ->
                    val code = EntitlementError.Code.fromName(error?.code ?: "")
                    // A failed fetch maps to ERROR_NETWORK. An answer without the field takes the
                    // first non-fatal error, whose code name becomes an EntitlementError code and
                    // then an EntitlementErrorCode; without any error, the message is null.
                    throw EntitlementLoginFailedException(
                        EntitlementErrorCode.fromCode(code.code), error?.message, EntitlementError(code, error?.message)
                    )
                }
        }

    /**
     * Error for logins the catalog API cannot serve, such as the OAuth login above.
     */
    private fun unavailable(what: String) = EntitlementLoginFailedException(
        EntitlementErrorCode.SYSTEM_ERROR_IN_REMOTE_SYSTEM,
        "The catalog API of this app offers no $what"
    )

    /**
     * Removes the tokens, login name and roles but not the saved login state, which callers set
     * next.
     */
    private fun clearSession() {
        listOf(KEY_ACCESS_TOKEN, KEY_REFRESH_TOKEN, KEY_LOGIN_NAME, KEY_ROLES).forEach { settings.remove(it) }
        userManager.setUserRoles(emptyList())
    }

    /**
     * Every state change is persisted and recomputes the entitlement, so the entitlement flow
     * follows each change.
     */
    private fun setLoginState(state: LoginState) {
        loginState.value = state
        settings.putString(KEY_LOGIN_STATE, state.name)
        updateEntitlement()
    }

    private fun updateEntitlement() {
        entitlement.value = AttributeConfig(enabled = isEntitled())
    }

    companion object : KLogging() {
        /**
         * Keys of the stored values in the PersistentDataService; clearSession removes all of them
         * except the login state.
         */
        private const val KEY_ACCESS_TOKEN = "ENTITLEMENT_ACCESS_TOKEN"
        private const val KEY_REFRESH_TOKEN = "ENTITLEMENT_REFRESH_TOKEN"
        private const val KEY_LOGIN_NAME = "ENTITLEMENT_LOGIN_NAME"
        private const val KEY_ROLES = "ENTITLEMENT_ROLES"
        private const val KEY_LOGIN_STATE = "ENTITLEMENT_LOGIN_STATE"
    }
}
