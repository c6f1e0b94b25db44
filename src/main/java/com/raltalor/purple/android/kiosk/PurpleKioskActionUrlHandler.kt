/*
 * Routes kiosk action URLs: the handler publishes the regex patterns it accepts, and for each
 * incoming URL it either rewrites it to a configured destination and sends it back through the
 * ActionUrlManager, or starts a restore or purchase itself. The accepted pattern list lives in a
 * state flow that is built at construction and rebuilt when the kiosk configuration emits again.
 * The handler receives nothing until registerActionUrlHandler adds it to the manager. Handling
 * runs on the IO dispatcher and returns the re-dispatch result, or true or false when the handler
 * decides itself.
 */
package com.raltalor.purple.android.kiosk

import javax.inject.Singleton
import javax.inject.Inject
import mu.KLogging
import tracking.PurpleActivityTracker
import android.app.Activity
import android.net.Uri
import kioskconfig.KioskConfigurationManager
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlHandler
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.actionurls.toActionUrl
import com.raltalor.purple.android.actionurls.toPurpleAppUri
import com.raltalor.purple.android.commons.ktx.createCoroutineScope
import com.raltalor.purple.android.kiosk.purchases.PurchaseManager
import patterns.ActionUrlPatterns
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import java.util.regex.Pattern
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class PurpleKioskActionUrlHandler @Inject constructor(
    private val kioskConfigurationManager: KioskConfigurationManager,
    private val purpleActivityTracker: PurpleActivityTracker,
    private val actionUrlManager: ActionUrlManager,
    private val purchasesManager: PurchaseManager,
    private val dispatcherProvider: DispatcherProvider,
) : ActionUrlHandler {

    /**
     * The SupervisorJob keeps the scope alive if one child coroutine fails, so the configuration
     * collector is not cancelled by an unrelated failure.
     */
    private val scope = createCoroutineScope(
        SupervisorJob(),
        dispatcherProvider.default
    )

    init {
        // Rebuild the supported patterns whenever the configuration changes
        scope.launch {
            // drop(1) skips the first emission, so only later configuration changes trigger a
            // rebuild; the starting list comes from the property initializer below.
            kioskConfigurationManager.appConfigs
                .drop(1)
                .collect {
                    supportedActionUrls.value = buildSupportedActionUrls()
                }
        }
    }

    override val supportedActionUrls: MutableStateFlow<List<Pattern>> =
        MutableStateFlow(buildSupportedActionUrls())

    private fun getCurrentActivity(): Activity? {
        return purpleActivityTracker.currentActivity
    }

    /**
     * Ten patterns are always present; CHANGE_PLAN is added only when purchases and subscriptions
     * are both enabled, so turning either off removes it at the next configuration emission.
     */
    private fun buildSupportedActionUrls(): List<Pattern> {
        return mutableListOf(
            ActionUrlPatterns.HOME,
            ActionUrlPatterns.STORE,
            ActionUrlPatterns.PURCHASE,
            ActionUrlPatterns.ACCOUNT,
            ActionUrlPatterns.PRODUCT,
            ActionUrlPatterns.RESTORE,
            ActionUrlPatterns.SUBSCRIPTION,
            ActionUrlPatterns.LOGIN,
            ActionUrlPatterns.SIGNUP,
            ActionUrlPatterns.APP,
        ).apply {
            if (kioskConfigurationManager.isPurchaseEnabled() && kioskConfigurationManager.isSubscriptionEnabled()) {
                add(ActionUrlPatterns.CHANGE_PLAN)
            }
        }
    }

    fun registerActionUrlHandler() {
        actionUrlManager.addActionUrlHandler(this)
    }

    override suspend fun handleActionUrl(actionUrl: ActionUrl) = withContext(dispatcherProvider.io) {
        val actionUri = actionUrl.actionUri
        val originalUrl = actionUri.toString()
        // The product matcher is created before the when so the nested PRODUCT branch can read
        // group(1) after matches() has succeeded on it.
        val productMatcher = ActionUrlPatterns.PRODUCT.matcher(originalUrl)
        // Branches are tested in order and the first match wins, so STORE, HOME and ACCOUNT take
        // precedence over PURCHASE, RESTORE, PRODUCT and APP.
        when {
            ActionUrlPatterns.STORE.matcher(originalUrl).matches() -> {
                // The configured store URL is converted to an app URI, and the rewritten ActionUrl
                // keeps the caller's parameters and links back to the incoming URL through
                // originalUrl.
                val rawStoreUri = Uri.parse(kioskConfigurationManager.getStoreUrl())
                val storeUri = rawStoreUri.toPurpleAppUri()
                // Setting "context" overwrites any value the incoming URL already carried under
                // that key.
                val parameters = actionUrl.parameters.toMutableMap().apply {
                    // If it is a kiosk action url, we add the context parameter
                    this["context"] = "KIOSK"
                }
                val newActionUrl = ActionUrl(
                    actionUri = Uri.parse(storeUri.toString()),
                    parameters = parameters,
                    originalUrl = actionUrl,
                )
                actionUrlManager.handleActionUrl(newActionUrl)
            }

            ActionUrlPatterns.HOME.matcher(originalUrl).matches() -> {
                val rawHomeUri = Uri.parse(kioskConfigurationManager.getHomeUrl())
                val homeUri = rawHomeUri.toPurpleAppUri()
                val parameters = actionUrl.parameters.toMutableMap().apply {
                    // If it is a kiosk action url, we add the context parameter
                    this["context"] = "KIOSK"
                }
                val newActionUrl = ActionUrl(
                    actionUri = Uri.parse(homeUri.toString()),
                    parameters = parameters,
                    originalUrl = actionUrl,
                )
                actionUrlManager.handleActionUrl(newActionUrl)
            }

            ActionUrlPatterns.ACCOUNT.matcher(originalUrl).matches() -> {
                val rawAccountUri = Uri.parse(kioskConfigurationManager.getAccountUrl())
                val accountUri = rawAccountUri.toPurpleAppUri()
                val parameters = actionUrl.parameters.toMutableMap().apply {
                    // If it is a kiosk action url, we add the context parameter
                    this["context"] = "KIOSK"
                }
                val newActionUrl = ActionUrl(
                    actionUri = Uri.parse(accountUri.toString()),
                    parameters = parameters,
                    originalUrl = actionUrl,
                )
                actionUrlManager.handleActionUrl(newActionUrl)
            }

            else -> {
                // A PURCHASE URL that does not start with the default purchase URL (ignoring case)
                // is forwarded there; one that already starts with it falls through to the checks
                // below, and returns false if none of them match.
                if (ActionUrlPatterns.PURCHASE.matcher(originalUrl).matches()) {
                    val defaultPurchaseUrl = kioskConfigurationManager.getDefaultPurchaseUrl()
                    if (!originalUrl.startsWith(defaultPurchaseUrl, true)) {
                        // action url matches purchase pattern
                        // but not the default kiosk purchase url, so we forward to the default purchase url
                        val newActionUrl = defaultPurchaseUrl.toActionUrl(originalUrl = actionUrl)
                        return@withContext actionUrlManager.handleActionUrl(newActionUrl)
                    }
                }
                when {
                    ActionUrlPatterns.RESTORE.matcher(originalUrl).matches() -> {
                        // Restore triggers a purchase update and always reports the URL as
                        // handled.
                        purchasesManager.update(true)
                        true
                    }

                    productMatcher.matches() -> {
                        // A missing first capture group becomes an empty product ID, which is
                        // still passed to purchase.
                        val productId = productMatcher.group(1) ?: ""
                        // With no current activity the purchase is skipped, but true is still
                        // returned, so the URL counts as handled.
                        val activity = getCurrentActivity() ?: run {
                            logger.info { "No activity available for purchase: $productId" }
                            return@withContext true
                        }
                        purchasesManager.purchase(activity, productId)
                        true
                    }

                    ActionUrlPatterns.APP.matcher(originalUrl).matches() -> {
                        // Only the authority is replaced with "app"; the scheme, path and query
                        // stay, and copy keeps the parameters while pointing originalUrl at the
                        // incoming URL.
                        val newUri = actionUri.buildUpon().authority("app").build()
                        val newActionUrl = actionUrl.copy(actionUri = newUri, originalUrl = actionUrl)
                        actionUrlManager.handleActionUrl(newActionUrl)
                    }

                    else -> false
                }
            }
        }
    }

    /**
     * The KLogging companion supplies the logger used in the product branch.
     */
    companion object : KLogging()
}
