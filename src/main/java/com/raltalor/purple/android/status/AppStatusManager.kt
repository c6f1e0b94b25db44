/*
 * Decides whether the app may run by turning the catalog's config state into an AppGuardResponse,
 * and stores that state so it can be replayed when offline or when fetching fails. Callers use
 * appStatus, which moves to the IO dispatcher and goes through a one-minute cache to
 * onlineAppConfig. onlineAppConfig either rebuilds the response from storage when offline, or
 * fetches the state and maps it through toAppGuardResponse. The last response and check time are
 * shared fields, and invalidateCache clears the time to force a fresh check. Every OK response
 * also pushes its config into the resource config.
 */
package com.raltalor.purple.android.status

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.google.gson.GsonBuilder
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.config.EntitlementConfig
import com.raltalor.purple.android.config.ConfigState
import com.raltalor.purple.android.config.ConfigState.ConfigStateAvailable
import com.raltalor.purple.android.config.ConfigState.ConfigStateLocked
import com.raltalor.purple.android.config.ConfigState.ConfigStateUnknown
import com.raltalor.purple.android.config.ConfigState.ConfigStateUpdateRequired
import com.raltalor.purple.android.config.ResourceConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import locale.LocaleProvider
import mu.KLogging
import persistence.PersistentDataService

class AppStatusManager(private val application: Application, private val appConfigurationManager: ResourceConfig, private val connectivityService: ConnectivityService, private val persistentDataService: PersistentDataService, private val catalogRepository: GraphQLCatalogRepository, private val localeProvider: LocaleProvider) {

    /**
     * Read only after onlineAppConfig has set it, because lastCheckTime starts at 0 and is set
     * only once that call returns.
     */
    private lateinit var currentAppGuardResponse: AppGuardResponse
    private var lastCheckTime: Long = 0

    /**
     * The stored status is keyed by app id, so different app ids do not share a saved state.
     */
    private val statusCacheKey: String
        get() = "app_status_${appConfigurationManager.appId}"

    /**
     * The entitlement adapter is registered under the base type and each subtype, because
     * registerTypeAdapter matches exact types. The reader registers only the two base types.
     */
    private val statusSerializer = GsonBuilder()
        .registerTypeAdapter(EntitlementConfig::class.java, EntitlementConfig.getAdapter())
        .registerTypeAdapter(EntitlementConfig.OAuthEntitlement::class.java, EntitlementConfig.getAdapter())
        .registerTypeAdapter(EntitlementConfig.EntitlementMode::class.java, EntitlementConfig.getAdapter())
        .registerTypeAdapter(EntitlementConfig.NoneEntitlement::class.java, EntitlementConfig.getAdapter())
        .registerTypeAdapter(ConfigState::class.java, ConfigState.getAdapter())
        .create()
    private val statusDeserializer = GsonBuilder()
        .registerTypeAdapter(EntitlementConfig::class.java, EntitlementConfig.getAdapter())
        .registerTypeAdapter(ConfigState::class.java, ConfigState.getAdapter())
        .create()

    // Reuses the last response for up to one minute before checking again.
    private suspend fun cachedAppGuardResponse(): AppGuardResponse {
        val now = System.currentTimeMillis()
        // With a check at time t, a call at t+60000 ms still returns the cached response, while
        // one at t+60001 ms fetches again. If onlineAppConfig throws, lastCheckTime stays
        // unchanged, so the next call retries.
        return if (now - lastCheckTime <= TimeUnit.MINUTES.toMillis(1)) {
            currentAppGuardResponse
        } else {
            onlineAppConfig().also { lastCheckTime = now }
        }
    }

    // Builds a response from the locally stored app status.
    private fun resolveStoredAppGuardResponse(): AppGuardResponse {
        // The stored config is reused only while the saved locale equals the current one.
        // Otherwise localeChanged is returned. An Unknown state becomes unknown when connected and
        // offline when not.
        val restoredAppStatus = restoreAppStatus()
        return when (restoredAppStatus) {
            is ConfigStateAvailable -> {
                val restoredLocale = restoreLocale()
                val currentLocale = localeProvider.getLocale().toString()
                if (currentLocale == restoredLocale) {
                    AppGuardResponse.ok(restoredAppStatus.config)
                } else {
                    AppGuardResponse.localeChanged()
                }
            }
            is ConfigStateLocked -> AppGuardResponse.forbidden()
            is ConfigStateUpdateRequired -> AppGuardResponse.updateRequired(restoredAppStatus.url)
            is ConfigStateUnknown -> {
                if (connectivityService.isConnected()) {
                    AppGuardResponse.unknown()
                } else {
                    AppGuardResponse.offline()
                }
            }
        }
    }

    /**
     * A null state from a failed fetch, or any state outside the three handled ones, falls back to
     * storage. The handled states overwrite the stored state, so offline use replays the latest
     * server answer.
     */
    private fun toAppGuardResponse(status: ConfigState?): AppGuardResponse {
        return when (status) {
            is ConfigStateAvailable -> {
                saveAppStatus(status)
                // Saving the locale next to an Available state is what the locale comparison in
                // resolveStoredAppGuardResponse reads back.
                saveLocale()
                AppGuardResponse.ok(status.config)
            }
            is ConfigStateLocked -> {
                saveAppStatus(status)
                AppGuardResponse.forbidden()
            }
            is ConfigStateUpdateRequired -> {
                saveAppStatus(status)
                AppGuardResponse.updateRequired(status.url)
            }
            else -> resolveStoredAppGuardResponse()
        }
    }

    private suspend fun onlineAppConfig(): AppGuardResponse {
        if (!connectivityService.isConnected()) {
            logger.debug { "onlineAppConfig -> offline" }
            // Both branches record the response as current and apply its config only when the code
            // is OK.
            return resolveStoredAppGuardResponse().also {
                currentAppGuardResponse = it
                if (it.code == AppGuardResponseCode.OK) {
                    appConfigurationManager.setAppConfig(it.appConfig)
                }
            }
        } else {
            logger.debug { "onlineAppConfig -> online" }
            var appConfigState: ConfigState? = null
            // runCatching swallows any fetch failure and leaves the state null, which
            // toAppGuardResponse sends to the stored fallback.
            runCatching {
                appConfigState = catalogRepository.fetchAppConfigState()
            }
            return toAppGuardResponse(appConfigState).also {
                logger.debug { "onlineAppConfig -> online -> $it" }
                currentAppGuardResponse = it
                if (it.code == AppGuardResponseCode.OK) {
                    appConfigurationManager.setAppConfig(it.appConfig)
                }
            }
        }
    }

    private fun saveAppStatus(status: ConfigState) {
        persistentDataService.putString(statusCacheKey, statusSerializer.toJson(status))
    }

    private fun saveLocale() {
        persistentDataService.putString("PREF_APP_STATUS_LOCALE", localeProvider.getLocale().toString())
    }

    private fun restoreAppStatus(): ConfigState {
        logger.debug { "restoreAppStatus" }
        // A missing key yields the Unknown state rather than null.
        return persistentDataService.getString(statusCacheKey, null)?.let {
            statusDeserializer.fromJson(it, ConfigState::class.java)
        } ?: ConfigStateUnknown.getUnknown()
    }

    private fun restoreLocale(): String {
        // The !! throws a NullPointerException when no locale has been saved.
        return persistentDataService.getString("PREF_APP_STATUS_LOCALE", null)!!
    }

    /**
     *  Gets the current status of the app.
     */
    suspend fun appStatus(): AppGuardResponse {
        return try {
            logger.debug { "appStatus" }
            // The catch below also covers failures inside the IO block. Its fallback runs on the
            // caller's dispatcher, outside withContext.
            withContext(Dispatchers.IO) {
                cachedAppGuardResponse().also {
                    logger.debug { "appStatus -> $it" }
                }
            }
        } catch (e: Exception) {
            logger.error { "appStatus -> error: ${e.message}" }
            resolveStoredAppGuardResponse()
        }
    }

    fun playStoreIntent(): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            // Because setPackage is set, the view intent resolves only to the Play Store app.
            // Starting it where that app is missing throws ActivityNotFoundException.
            data = Uri.parse("https://play.google.com/store/apps/details?id=${application.packageName}")
            setPackage("com.android.vending")
        }
    }

    fun invalidateCache() {
        // Resetting the time to 0 makes the next appStatus call fall outside the one-minute window
        // and fetch again. The old response remains stored until that fetch replaces it.
        lastCheckTime = 0
    }

    companion object : KLogging()
}
