/*
 * Announces catalog changes on a shared flow and forwards issue updates, deletions and removals to
 * the content manager. At construction it starts a collector in its own scope that merges two
 * sources: the app entering the foreground, and real changes of the login state. Each event
 * carries a CatalogState read at the moment the event is built.
 */
package com.raltalor.purple.android.kiosk

import javax.inject.Singleton
import javax.inject.Inject
import app.tracking.events.KioskIssueDeletedEvent
import com.raltalor.purple.android.commons.ktx.createScope
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.lifecycle.AppLifecycleService
import com.raltalor.purple.android.lifecycle.LifecycleState
import com.raltalor.purple.android.tracking.TrackingManager
import issues.Issue
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import mu.KLogging

/**
 * [KioskManager] backed by the [IssueContentManager]; listens for login state changes and the app coming
 * to the foreground to announce catalog changes.
 */
@Singleton
class DefaultKioskManager @Inject constructor(
    private val issueContentManager: IssueContentManager,
    private val entitlementManager: EntitlementManager,
    private val trackingManager: TrackingManager,
    appLifecycleService: AppLifecycleService,
    dispatcherProvider: DispatcherProvider,
) : KioskManager {

    companion object : KLogging()

    /**
     * What the catalog shown to the user depends on.
     */
    data class CatalogState(val loginState: EntitlementManager.LoginState, val isEntitled: Boolean)

    sealed class CatalogChangeEvent {
        data class Changed(val catalogState: CatalogState) : CatalogChangeEvent()
    }

    /**
     * The SupervisorJob keeps one failing child from cancelling the scope's other coroutines.
     */
    private val scope = createScope(SupervisorJob(), dispatcherProvider.io)

    /**
     * There is no replay: events emitted while nobody collects are lost. emit suspends only once
     * 16 events wait for a slow subscriber.
     */
    private val catalogChangeEvents = MutableSharedFlow<CatalogChangeEvent>(extraBufferCapacity = 16)

    override val catalogChanges: SharedFlow<CatalogChangeEvent> = catalogChangeEvents

    /**
     * Built fresh on each read, so an event reflects the entitlement state at mapping time.
     */
    internal val catalogState: CatalogState
        get() = CatalogState(entitlementManager.loginStateFlow.value, entitlementManager.isEntitled())

    init {
        startListeningForCatalogChanges(appLifecycleService)
    }

    private fun startListeningForCatalogChanges(appLifecycleService: AppLifecycleService) {
        // Only FOREGROUND lifecycle states reach this closure. Its output is emitted as
        // CatalogChangeEvent below, so it must be a flow of that type.
        val foregroundChanges = DefaultKioskManagerStartListeningForCatalogChangesInlinedMapClosure5(
            appLifecycleService.lifecycleState.filter { it == LifecycleState.FOREGROUND },
            this
        )
        // scan emits its seed (null, null) first. The filter drops every pair whose previous is
        // null, which covers the seed, and every pair where previous equals current.
        val loginChanges = entitlementManager.loginStateFlow
            .scan(
                Pair<EntitlementManager.LoginState?, EntitlementManager.LoginState?>(null, null),
                DefaultKioskManagerStartListeningForCatalogChangesEntitlementEventsClosure()
            )
            // only real changes, not the initial state
            .filter { (previous, current) -> previous != null && previous != current }
            .map { CatalogChangeEvent.Changed(catalogState) }
        // catch sits after onEach, so it handles failures in either source and in emit. After an
        // error the merged flow completes, and no further catalog changes are announced.
        merge(foregroundChanges, loginChanges)
            .onEach { catalogChangeEvents.emit(it) }
            .catch(DefaultKioskManagerStartListeningForCatalogChangesClosure2())
            .launchIn(scope)
    }

    override suspend fun updateIssue(issue: Issue, silent: Boolean) {
        issueContentManager.updateIssue(issue, silent)
    }

    override suspend fun deleteIssue(issue: Issue) {
        issueContentManager.deleteIssue(issue)
        // Tracked only after the deletion returned. A throwing delete records no event.
        trackingManager.trackEvent(KioskIssueDeletedEvent(issue))
    }

    /**
     * Pauses any download of the issue first, then deletes through deleteIssue so the deletion is
     * tracked as well.
     */
    override suspend fun removeIssue(issue: Issue) {
        issueContentManager.pauseDownload(issue)
        deleteIssue(issue)
    }
}
