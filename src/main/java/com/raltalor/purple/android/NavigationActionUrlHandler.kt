/*
 * Turns navigation action URLs of the main activity into screen changes, web pages and issue
 * openings. It is listed with the ActionUrlManager only between onStart and onStop. Meanwhile, an
 * activity-scoped coroutine passes each non-null app configuration to a collector. Home, store and
 * external-id fallbacks go back through the manager as new action URLs. Issues by id are loaded
 * behind a delayed progress dialog and then opened as content.
 */
package com.raltalor.purple.android

import javax.inject.Inject
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.navigation.NavigationDirections
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlHandler
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.actionurls.toActionUrl
import com.raltalor.purple.android.actionurls.toPurpleAppUri
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.kiosk.OpenContentParams
import issues.DownloadableIssueService
import issues.Issue
import java.util.regex.Matcher
import java.util.regex.Pattern
import kioskconfig.KioskConfigurationManager
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mu.KLogging
import navigation.MainGraphDirections
import patterns.ActionUrlPatterns

/**
 * Handles the action URLs that move between the screens of the [MainActivity]: back, home, store, the app
 * menu, the settings and info screens, URLs opened in the app's web view and issues opened by id, alias or
 * external id.
 */
class NavigationActionUrlHandler @Inject constructor(
    private val mainActivity: MainActivity,
    private val actionUrlManager: ActionUrlManager,
    private val kioskConfigurationManager: KioskConfigurationManager,
    private val downloadableIssueService: DownloadableIssueService,
    private val dispatcherProvider: DispatcherProvider,
) : ActionUrlHandler {

    /**
     * Seeded with the patterns computed at construction, which reads the kiosk setting once at
     * that moment.
     */
    override val supportedActionUrls: MutableStateFlow<List<Pattern>> = MutableStateFlow(computeSupportedActionUrls())

    init {
        mainActivity.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    actionUrlManager.addActionUrlHandler(this@NavigationActionUrlHandler)
                }

                override fun onStop(owner: LifecycleOwner) {
                    actionUrlManager.removeActionUrlHandler(this@NavigationActionUrlHandler)
                }
            },
        )
        // the supported action urls follow the app configuration
        mainActivity.lifecycleScope.launch {
            // Null configurations are dropped before the collector sees them. The collection runs
            // in the activity's lifecycleScope, so it is cancelled when the activity is destroyed.
            kioskConfigurationManager.appConfigs
                .filterNotNull()
                .collect(SupportedActionUrlsCollector(this@NavigationActionUrlHandler))
        }
    }

    /**
     * Yields six patterns, or seven when kiosk mode is on, because STORE is added only then.
     */
    fun computeSupportedActionUrls(): List<Pattern> =
        buildList {
            add(ActionUrlPatterns.BACK)
            add(ActionUrlPatterns.OPEN_URL)
            add(ActionUrlPatterns.HOME)
            add(ActionUrlPatterns.OPEN)
            add(ActionUrlPatterns.OPEN_BY_ID)
            if (kioskConfigurationManager.isKioskEnabled) {
                add(ActionUrlPatterns.STORE)
            }
            add(ActionUrlPatterns.MENU)
        }

    /**
     * Switches to the main dispatcher, where navigation must run, and runs
     * NavigationActionUrlHandlerHandleActionUrlClosure2 with the action URL and this handler,
     * returning its result.
     */
    override suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean =
        withContext(dispatcherProvider.main, NavigationActionUrlHandlerHandleActionUrlClosure2(actionUrl, this))

    internal fun handleBack(): Boolean {
        // Going through the back dispatcher lets registered back callbacks run before the default
        // behavior. The URL is always reported as handled.
        mainActivity.onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Opens the URL carried in the last path segment of [actionUri] in the app's web view.
     */
    internal fun handleOpenUrl(actionUrl: ActionUrl, actionUri: Uri): Boolean {
        // Android's Uri returns the last path segment decoded. A URI without path segments yields
        // null, and the URL is reported as not handled.
        val url = actionUri.lastPathSegment ?: return false
        val action = NavigationDirections.navigateToWeb(
            url = url,
            actionUrl = actionUri.toString(),
            title = actionUrl.parameters["label"],
            showTitleBar = true,
            showControls = true,
            allowOpenExternal = true,
        )
        NavigationHelper.navigate(mainActivity.navController, mainActivity, action)
        return true
    }

    internal suspend fun handleHome(): Boolean =
        openDynamicResource(kioskConfigurationManager.getHomeUrl())

    internal suspend fun handleStore(): Boolean =
        openDynamicResource(kioskConfigurationManager.getStoreUrl())

    internal fun handleMenu(): Boolean = mainActivity.openMenu()

    /**
     * Opens the screen of the app that [matcher] (of [ActionUrlPatterns.OPEN]) names.
     */
    internal fun handleOpen(actionUri: Uri, matcher: Matcher): Boolean {
        // Group 1 picks the screen, either "settings" or "info". Any other value, null included,
        // is logged and returns false. True follows once a destination is chosen, even if
        // NavigationHelper then declines to navigate.
        val directions = when (matcher.group(1)) {
            "settings" -> MainGraphDirections.openSettingsScreen()
            "info" -> MainGraphDirections.openAboutScreen()
            else -> {
                logger.warn { "No screen to open for $actionUri" }
                return false
            }
        }
        NavigationHelper.navigate(mainActivity.navController, mainActivity, directions)
        return true
    }

    /**
     * Opens an issue by id, alias or external id, as [matcher] (of [ActionUrlPatterns.OPEN_BY_ID]) says.
     */
    internal suspend fun handleOpenById(actionUri: Uri, matcher: Matcher): Boolean {
        // Without a key in group 2 nothing is looked up. Group 1 selects the lookup: "alias" and
        // "by_external_id" get their own paths, and any other value, null included, treats the key
        // as an issue id.
        val key = matcher.group(2) ?: return false
        return when (matcher.group(1)) {
            "alias" -> openIssueByAlias(key)
            "by_external_id" -> openIssueByExternalId(key, actionUri)
            else -> openIssueById(key, actionUri)
        }
    }

    private suspend fun openDynamicResource(url: String): Boolean {
        // The configured URL is converted to the app's URI form and handed to the
        // ActionUrlManager, so the result is whatever that dispatch returns.
        val actionUri = Uri.parse(url).toPurpleAppUri()
        return actionUrlManager.handleActionUrl(ActionUrl(actionUri))
    }

    private suspend fun openIssueById(id: String, actionUri: Uri): Boolean {
        val issue = loadIssueWithProgressDialog(id) { downloadableIssueService.getIssue(id) }
        // A missing issue and a failed load both arrive here as null, because
        // loadIssueWithProgressDialog catches exceptions.
        if (issue == null) {
            logger.warn(NavigationActionUrlHandlerOpenIssueByIdClosure2(id))
            return false
        }
        return openIssue(issue, actionUri)
    }

    // the catalog offers no lookup of issues by alias
    private fun openIssueByAlias(alias: String): Boolean {
        logger.warn(NavigationActionUrlHandlerOpenIssueByAliasClosure2(alias))
        return false
    }

    // the catalog offers no lookup of issues by external id: the fallback url of the action url is opened
    private suspend fun openIssueByExternalId(externalId: String, actionUri: Uri): Boolean {
        logger.warn(NavigationActionUrlHandlerOpenIssueByExternalIdClosure2(externalId))
        // Without a fallback_url query parameter the URL counts as not handled. Otherwise the
        // fallback is dispatched as its own action URL.
        val fallbackUrl = actionUri.getQueryParameter("fallback_url") ?: return false
        return actionUrlManager.handleActionUrl(fallbackUrl.toActionUrl())
    }

    private suspend fun openIssue(issue: Issue, actionUri: Uri): Boolean {
        val params = OpenContentParams(
            contentId = issue.contentId,
            contentName = issue.name,
            isPreview = issue.isPreview,
            pageInfo = KioskLinkParser.parse(actionUri),
            trackingConfig = OpenContentParams.TrackingConfig(TRACKING_SOURCE),
        )
        return mainActivity.openContent(params, Bundle())
    }

    /**
     * Loads an issue with [load]; a progress dialog is shown while the loading takes longer than
     * [PROGRESS_DELAY_MS]. Returns `null` if the loading failed.
     */
    private suspend fun loadIssueWithProgressDialog(progressId: String, load: suspend () -> Issue?): Issue? =
        coroutineScope {
            val setProgressShown = createDelayProgress(progressId)
            // The dialog appears only if loading outlasts the delay. A 300 ms load cancels this
            // job before anything shows, while a 2 s load shows the dialog at 500 ms and hides it
            // at 2 s.
            val progressJob = launch {
                delay(PROGRESS_DELAY_MS)
                setProgressShown(true)
            }
            try {
                load()
            } catch (e: Exception) {
                logger.warn(e, NavigationActionUrlHandlerLoadIssueWithProgressDialogClosure2x2x2x1(e))
                null
            } finally {
                // Cancelling the progress job lets coroutineScope return without waiting out the
                // delay. Hiding runs even when the dialog never showed or load threw.
                progressJob.cancel()
                setProgressShown(false)
            }
        }

    /**
     * The returned function is called with true to show the dialog for progressId and with false
     * to hide it, as loadIssueWithProgressDialog does.
     */
    private fun createDelayProgress(progressId: String): (Boolean) -> Unit =
        NavigationActionUrlHandlerCreateDelayProgressClosure2x1(mainActivity.supportFragmentManager, progressId)

    companion object : KLogging() {
        private const val PROGRESS_DELAY_MS = 500L
        private const val TRACKING_SOURCE = "action_url"
    }
}
