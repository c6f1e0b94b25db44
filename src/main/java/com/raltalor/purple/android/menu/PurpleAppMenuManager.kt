/*
 * Builds the app's navigation menu and tracks which entry is active. loadMenu reads app_menu.xml
 * from the downloaded app resources and falls back to a bundled raw default, then stores the
 * result in baseMenuState. A long-running combine filters that menu by user roles and supported
 * action URLs into filteredMenuState. A second combine pairs the filtered menu with the URL from
 * navigateTo to produce the active entry. Menus reload on init, on locale-change broadcasts and on
 * resource config changes, and every coroutine runs in one supervised scope.
 */
package com.raltalor.purple.android.menu

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.raltalor.purple.android.R
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import com.raltalor.purple.android.commons.bundle.Navigation
import com.raltalor.purple.android.commons.ktx.createScope
import com.raltalor.purple.android.entitlement.UserManager
import com.raltalor.purple.android.resources.AppResourcesManager
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mu.KLogging
import org.simpleframework.xml.Serializer
import java.util.regex.Pattern
import javax.inject.Inject
import javax.inject.Singleton
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import errorreporting.ErrorReporter
import patterns.ActionUrlPatterns
import com.raltalor.purple.android.actionurls.actionUrlToString
import com.raltalor.purple.android.actionurls.parseActionUrl

@Singleton
class PurpleAppMenuManager @Inject constructor(
    private val application: Application,
    private val appResourcesManager: AppResourcesManager,
    private val actionUrlManager: ActionUrlManager,
    private val userManager: UserManager,
    private val serializer: Serializer,
    private val errorReporter: ErrorReporter,
    private val dispatcherProvider: DispatcherProvider
) : MenuViewModel, AppResourcesManager.AppResourcesListener {

    /**
     * Last loaded menu before filtering; only loadMenu writes it.
     */
    private val baseMenuState = MutableStateFlow(AppMenu())
    /**
     * Written only by the filtering flow and exposed read-only through menuStateFlow.
     */
    private val filteredMenuState = MutableStateFlow(AppMenu())
    /**
     * Set by navigateTo and null until it is first called.
     */
    private val activeTargetUrl = MutableStateFlow<String?>(null)
    private val activeEntryState = MutableStateFlow<MenuItem?>(null)
    /**
     * SupervisorJob keeps one failed child, such as a load, from cancelling the two long-running
     * flows.
     */
    private val scope = createScope(SupervisorJob(), dispatcherProvider.default)

    private val menuStateFlow = filteredMenuState.asStateFlow()
    private val activeEntryFlow = activeEntryState.asStateFlow()

    /**
     * The listener, receiver and collectors are set up before the first load. Because the states
     * are StateFlows, collectors that start later still see the latest menu.
     */
    init {
        appResourcesManager.addListener(this)
        registerLocaleChangeListener()
        launchAppMenuFilteringFlow()
        launchActiveAppMenuEntryFlow()
        loadMenu()
    }

    /**
     * Emits again whenever the filtered menu or the target URL changes. The closure's result
     * becomes the active entry, and upstream errors go to the catch closure.
     */
    private fun launchActiveAppMenuEntryFlow() {
        filteredMenuState
            .combine(activeTargetUrl, PurpleAppMenuManagerLaunchActiveAppMenuEntryFlowClosure())
            .onEach {
                activeEntryState.value = it
            }
            .catch(PurpleAppMenuManagerLaunchActiveAppMenuEntryFlowClosure3())
            .launchIn(scope)
    }

    private fun registerLocaleChangeListener() {
        // Each ACTION_LOCALE_CHANGED broadcast triggers a full reload, so labels from
        // getDisplayText are built again.
        val localeChangedListener = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                logger.debug { "locale changed" }
                loadMenu()
            }
        }
        application.registerReceiver(localeChangedListener, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
    }

    private fun launchAppMenuFilteringFlow() {
        // combine emits only after all three sources have emitted once, and again whenever any of
        // them changes. An entry survives only if its access rule passes and its targetUrl fully
        // matches at least one supported pattern. A null targetUrl is tested as "". Header and
        // footer are kept through copy.
        combine(
            baseMenuState,
            actionUrlManager.getSupportedActionUrlsFlow(),
            userManager.getUserRoles()
        ) { appMenu, supportedActionUrls, roles ->
            val entries = appMenu.entries.filter { isAccessAllowed(roles, it.access) }
                .filter { entry -> supportedActionUrls.any { it.matcher(entry.targetUrl ?: "").matches() } }
            appMenu.copy(entries = entries)
        }
            .onEach {
                filteredMenuState.value = it
            }
            .catch(PurpleAppMenuManagerLaunchAppMenuFilteringFlowClosure3())
            .launchIn(scope)
    }

    private fun loadMenu() {
        // Each call launches a separate coroutine, so overlapping reloads can finish in any order
        // and the last write wins. A null dynamic menu falls back to the default. If the default
        // itself throws, the error is logged and baseMenuState keeps its old value.
        scope.launch {
            try {
                val appMenu = dynamicAppMenuEntries()
                baseMenuState.value = appMenu ?: defaultAppMenuEntries()
            } catch (e: Exception) {
                logger.error(e, PurpleAppMenuManagerLoadMenuClosure1x1(e))
            }
        }
    }

    // any = true: one listed role suffices; any = false: every listed role is required
    private fun matchesRoles(
        roles: List<String>,
        list: String?,
        any: Boolean
    ): Boolean {
        // A null list becomes "", which yields one empty role. Example with roles [admin] and list
        // "admin, editor": if any is true, it returns true at admin; if any is false, it returns
        // false at editor.
        val roleList = list.orEmpty().split(',')
        for (role in roleList) {
            val roleValue = role.trim()
            if (roles.contains(roleValue) && any) {
                return true
            }
            if (!roles.contains(roleValue) && !any) {
                return false
            }
        }
        // The loop ended without returning, so with any no role matched, and with all every role
        // was present.
        return !any
    }

    fun isAccessAllowed(roles: List<String>, access: String?): Boolean {
        // A null or blank access string allows the entry.
        if (access?.isNotBlank() != true) {
            return true
        }

        // Rules are tried in order and each must match the whole string. For example,
        // "hasRole('a,b')" needs both a and b, "hasAnyRole('a,b')" needs either, and "permitAll"
        // always allows.
        val hasRoleMatche = HAS_ROLE_PATTERN.matcher(access)
        if (hasRoleMatche.matches()) {
            return matchesRoles(roles, hasRoleMatche.group(1), false)
        }
        val hasAnyRoleMatch = HAS_ANY_ROLE_PATTERN.matcher(access)
        if (hasAnyRoleMatch.matches()) {
            return matchesRoles(roles, hasAnyRoleMatch.group(1), true)
        }
        val permitAllMatch = PERMIT_ALL_PATTERN.matcher(access)
        if (permitAllMatch.matches()) {
            return true
        }

        // Any other text is treated as a comma list where one held role suffices.
        return matchesRoles(roles, access, true)
    }

    override fun getDynamicMenuItem(): StateFlow<AppMenu> {
        return menuStateFlow
    }

    override fun getActiveMenuItem(): StateFlow<MenuItem?> {
        return activeEntryFlow
    }

    override fun navigateTo(targetUrl: String?) {
        // Setting the same URL again does not re-emit, because StateFlow ignores equal values.
        activeTargetUrl.value = targetUrl
    }

    override fun getBadgeCountForTargetUrl(targetUrl: String): Flow<Int> {
        return actionUrlManager.getBadgeCountForTargetUrl(targetUrl)
    }

    private suspend fun dynamicAppMenuEntries(): AppMenu? = withContext(dispatcherProvider.io) {
        // Returns null when the file is missing, is not a regular file, or fails to parse. A parse
        // failure is also logged and reported. A parsed file without an "app_menu" navigation
        // still returns a menu with empty entries, so no fallback happens in that case.
        return@withContext try {
            val menuConfigFile =
                appResourcesManager.getFile("app_menu.xml")
            val menuConfig = menuConfigFile?.takeIf { it.isFile }?.let {
                serializer.read(
                    AppMenuDto::class.java,
                    menuConfigFile
                )
            }
            val appMenu = menuConfig?.let { findAppMenu(it) }
            val entries = appMenu?.let { toMenuEntries(it) }
            menuConfig?.let { AppMenu(it.navigationHeader, entries.orEmpty(), it.navigationFooter) }
        } catch (e: Exception) {
            logger.error(e, PurpleAppMenuManagerDynamicAppMenuEntriesClosure2x1(e))
            errorReporter.report(ErrorReporter.ErrorEvent("app_menu.xml", e))
            return@withContext null
        }
    }

    private suspend fun defaultAppMenuEntries(): AppMenu = withContext(dispatcherProvider.io) {
        // No try here, so parse failures reach loadMenu's catch. use closes the raw stream in
        // either case.
        application.resources.openRawResource(R.raw.ui_default_app_menu).use { defaultAppMenuFile ->
            val menuConfig = serializer.read(AppMenuDto::class.java, defaultAppMenuFile)
            val entries = findAppMenu(menuConfig)?.let { toMenuEntries(it) }
            return@withContext AppMenu(
                header = menuConfig.navigationHeader,
                entries = entries.orEmpty(),
                footer = menuConfig.navigationFooter
            )
        }
    }

    /**
     * Only the first navigation typed "app_menu" is used.
     */
    private fun findAppMenu(menuConfig: AppMenuDto): Navigation? =
        menuConfig.navigation.firstOrNull { "app_menu" == it.type }

    /**
     * Each node's targetUrl goes through parseActionUrl and then actionUrlToString before it is
     * stored.
     */
    private fun toMenuEntries(appMenu: Navigation): List<MenuItem> = appMenu.navigationNodes.map { node ->
        MenuItem.Dynamic(
            label = ContentBundleUtils.getDisplayText(node.titles),
            targetUrl = actionUrlToString(parseActionUrl(node.targetUrl)),
            access = node.access,
            iconUrl = node.iconUrl,
            activeIconUrl = node.activeIconUrl
        )
    }.let {
        // the settings entry is appended unless the menu already links to it
        if (it.any { item -> ActionUrlPatterns.SETTINGS_URL.matcher(item.targetUrl ?: "").matches() }) {
            it
        } else {
            it + MenuItem.SettingsMenuItem
        }
    }

    fun onError(e: Exception) {
        // no op
    }

    /**
     * Reloads only when the resources report a change.
     */
    override fun onConfigChanged(anyChanged: Boolean) {
        if (anyChanged) {
            loadMenu()
        }
    }

    /**
     * The companion also supplies the logger through KLogging.
     */
    companion object : KLogging() {
        private val PERMIT_ALL_PATTERN: Pattern = Pattern.compile("permitAll")
        private val HAS_ROLE_PATTERN: Pattern = Pattern.compile("hasRole+\\('(.*?)'\\)")
        private val HAS_ANY_ROLE_PATTERN: Pattern = Pattern.compile("hasAnyRole+\\('(.*?)'\\)")
    }
}
