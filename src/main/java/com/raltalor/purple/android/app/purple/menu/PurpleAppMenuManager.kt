/*
 * Keeps the latest app menu in a replaying stream and serves it with filtered entries, along with
 * the entry matching a selected URL and an issue visibility and active state. A refresh reads a
 * cached XML resource file when one is present and usable, otherwise the bundled raw resource, and
 * publishes the result to appMenu. Refreshes happen on a locale-change broadcast or when
 * refreshIfChanged gets true; init starts none, so appMenu stays empty until one completes.
 * Entries are hidden when any registered filter asks, and this manager registers itself as such a
 * filter.
 */
package com.raltalor.purple.android.app.purple.menu

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.common.base.Optional
import com.raltalor.purple.android.app.errors.ErrorReporter
import com.raltalor.purple.android.app.menu.AppMenu
import com.raltalor.purple.android.app.menu.AppMenuController
import com.raltalor.purple.android.app.menu.AppMenuController.AppMenuFilter
import com.raltalor.purple.android.app.menu.AppMenuEntry
import com.raltalor.purple.android.app.menu.IssueState
import com.raltalor.purple.android.app.purple.RawResources
import com.raltalor.purple.android.app.purple.config.AppConfigurationManager
import com.raltalor.purple.android.app.purple.status.AppResourcesManager
import com.raltalor.purple.android.app.AppMenuListener
import com.raltalor.purple.android.core.url.MenuPatterns
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.processors.BehaviorProcessor
import mu.KLogging
import org.simpleframework.xml.Serializer
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit

class PurpleAppMenuManager(
    private val application: Application,
    private val appResourcesManager: AppResourcesManager,
    private val appConfigurationManager: AppConfigurationManager,
    private val serializer: Serializer,
    private val errorReporter: ErrorReporter
) : AppMenuController,
    AppMenuListener,
    AppMenuFilter {
    /**
     * Starts with no value, so findEntry returns null and replayMenu does nothing until a refresh
     * emits.
     */
    private val appMenu: BehaviorProcessor<AppMenu> = BehaviorProcessor.create()

    /**
     * Starts neither visible nor active; later updates copy the current value and change one flag.
     */
    private val currentIssueState: BehaviorProcessor<IssueState> =
        BehaviorProcessor.createDefault(IssueState(visible = false, active = false))

    /**
     * Starting with absent lets activeMenuEntry emit once a menu arrives, even before any URL is
     * selected.
     */
    private val targetUrlProcessor: BehaviorProcessor<Optional<String>> =
        BehaviorProcessor.createDefault(Optional.absent())

    private val activeMenuEntry: Flowable<Optional<AppMenuEntry>> =
        Flowable.combineLatest(
            appMenu,
            targetUrlProcessor,
            BiFunction<AppMenu, Optional<String>, Optional<AppMenuEntry>> { t1, t2 ->
                Optional.fromNullable(t1.entries.firstOrNull { it.url.equals(t2.g(), true) })
            }
        )

    /**
     * Copy-on-write so handlers can be added or removed while isFiltered iterates; this manager
     * adds itself in init.
     */
    private val filterHandlers: MutableSet<AppMenuFilter> = CopyOnWriteArraySet()

    init {
        appResourcesManager.addAppMenuListener(this)
        filterHandlers.add(this)
        registerLocaleChangeListener()
    }

    /**
     * Nothing is read until subscription; a DTO without navigation yields an empty entry list.
     */
    private fun loadBundledMenu(): ObservableSource<AppMenu> =
        Observable.fromCallable {
            application.resources.openRawResource(RawResources.bundledAppMenu).use { stream ->
                val dto = serializer.read(AppMenuDto::class.java, stream)
                val navigation = NavigationConverter.toNavigation(dto)
                AppMenu(
                    dto.navigationHeader,
                    navigation?.let { NavigationConverter.toEntries(it) }.orEmpty(),
                    dto.navigationFooter
                )
            }
        }

    /**
     * Deferred so the file check runs at subscription time; a missing or non-file resource
     * completes empty, and parse or mapping errors are logged, reported under the file name, then
     * also turned into empty completion.
     */
    private fun loadCachedMenu(): Observable<AppMenu> =
        Observable.defer {
            appResourcesManager.getResourceFile("app_menu.xml")?.takeIf { it.isFile }?.let {
                Observable.just(serializer.read(AppMenuDto::class.java, it))
            } ?: Observable.empty()
        }.map(AppMenuMapper).doOnError {
            logger.error(it) { "Failed to load appMenu: ${it.message}" }
            errorReporter.report(ErrorReporter.ErrorReport("app_menu.xml", it))
        }
            .onErrorResumeNext(Observable.empty<AppMenu>())

    /**
     * Loads the cached menu, falling back to the bundled one.
     */
    @SuppressLint("CheckResult")
    private fun refreshMenu() {
        // The bundled source is subscribed only if the cached one completes empty, so firstOrError
        // takes the cached menu when there is one; if loading fails, LoadErrorHandler logs it and
        // appMenu keeps its previous value.
        loadCachedMenu().concatWith(loadBundledMenu()).firstOrError()
            .M(io.reactivex.n0.a.c())
            .i(1500, TimeUnit.MILLISECONDS)
            .D(io.reactivex.e0.b.a.b())
            .subscribe(Consumer { appMenu.onNext(it) }, LoadErrorHandler)
    }

    /**
     * Each locale change reruns the full refresh, re-reading the cached file or bundled resource.
     */
    private fun registerLocaleChangeListener() {
        application.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context,
                    intent: Intent?
                ) {
                    a().e { "Locale changed, reloading app menu" }
                    refreshMenu()
                }
            },
            IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        )
    }

    /**
     * The primary pattern is checked first, so a URL matching both patterns depends only on the
     * primary flag; URLs matching neither are never hidden by this filter.
     */
    override fun shouldHideEntry(appMenuEntry: AppMenuEntry) =
        appMenuEntry.url.let {
            when {
                MenuPatterns.primaryFeatureUrlPattern.matcher(it).matches() ->
                    appConfigurationManager.isPrimaryFeatureEnabled().not()
                MenuPatterns.secondaryFeatureUrlPattern.matcher(it).matches() ->
                    appConfigurationManager.isSecondaryFeatureEnabled().not()
                else -> false
            }
        }

    override fun removeFilterHandler(filterHandler: AppMenuFilter) {
        filterHandlers.remove(filterHandler)
    }

    override fun observeActiveMenuEntry(): Flowable<Optional<AppMenuEntry>> = this.activeMenuEntry.hide()

    /**
     * The issue is marked inactive before the new target is published.
     */
    override fun selectTargetUrl(targetUrl: String) {
        currentIssueState.value?.let {
            currentIssueState.onNext(it.copy(active = false))
        }
        targetUrlProcessor.onNext(Optional.fromNullable(targetUrl))
    }

    /**
     * Re-emitting the current menu makes observeFilteredMenu filter it again, picking up handler
     * or configuration changes.
     */
    override fun replayMenu() {
        appMenu.value?.let { appMenu.onNext(it) }
    }

    override fun refreshIfChanged(changed: Boolean) {
        if (changed) refreshMenu()
    }

    override fun addFilterHandler(filterHandler: AppMenuFilter) {
        filterHandlers.add(filterHandler)
    }

    override fun setIssueVisible(visible: Boolean) {
        currentIssueState.value?.let {
            currentIssueState.onNext(it.copy(visible = visible))
        }
    }

    /**
     * With no handlers registered, no entry is hidden.
     */
    private fun isFiltered(appMenuEntry: AppMenuEntry): Boolean {
        return filterHandlers.any { it.shouldHideEntry(appMenuEntry) }
    }

    /**
     * Filtering runs per emission against the current handlers and flags; header and footer are
     * copied unchanged.
     */
    override fun observeFilteredMenu(): Flowable<AppMenu> =
        (
            appMenu
                .hide()
                .w(1000, TimeUnit.MILLISECONDS, io.reactivex.n0.a.c())
                .Z {
                    it.copy(entries = it.entries.filterNot { isFiltered(it) })
                }
            )

    override fun observeIssueState(): Flowable<IssueState> = currentIssueState.hide()

    /**
     * Searches the unfiltered current menu, ignoring case; null when no menu is loaded or nothing
     * matches.
     */
    override fun findEntry(targetUrl: String): AppMenuEntry? {
        return appMenu.value?.entries?.firstOrNull { it.url.equals(targetUrl, true) }
    }

    override fun onError(e: Exception) {
        // NOOP
    }

    /**
     * Same conversion as in loadBundledMenu, applied to the cached DTO.
     */
    private object AppMenuMapper : Function<AppMenuDto, AppMenu> {
        override fun apply(appMenuDto: AppMenuDto): AppMenu {
            val navigation = NavigationConverter.toNavigation(appMenuDto)
            return AppMenu(
                appMenuDto.navigationHeader,
                navigation?.let { NavigationConverter.toEntries(it) }.orEmpty(),
                appMenuDto.navigationFooter
            )
        }
    }

    /**
     * Only logs; unlike cached-file failures, nothing goes to the error reporter.
     */
    private object LoadErrorHandler : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            logger.error(it) { "Error loading app menu: ${it.message}" }
        }
    }

    companion object : KLogging()
}
