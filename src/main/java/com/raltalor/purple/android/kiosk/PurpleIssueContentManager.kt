/*
 * Adapts a content-package manager to issue-level operations. It registers itself as the manager's
 * state and download listener, turns each ContentPackageState into an IssueState (install state,
 * download state, progress, failure cause), caches the result per content id and passes changes on
 * to registered listeners. Issue calls such as add, download, pause and delete are forwarded to
 * the content manager, several of them on a background IO scope, and add and start-download are
 * serialized per issue id by a Mutex. A failed download takes two routes: a background handler
 * that may resync entitlements and remove revoked content, and error listeners notified on the
 * main scope.
 */
package com.raltalor.purple.android.kiosk

import catalogmodel.PurchasableIssue
import com.raltalor.purple.android.catalog.db.catalog.CatalogPurchaseOption
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.commons.ktx.createScope
import com.raltalor.purple.android.commons.ktx.named
import com.raltalor.purple.android.commons.ktx.runLocked
import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.content.ContentManagerListener
import com.raltalor.purple.android.content.DownloadException
import com.raltalor.purple.android.content.DownloadState
import com.raltalor.purple.android.content.FileState
import com.raltalor.purple.android.content.ForbiddenException
import com.raltalor.purple.android.content.IssueDownloadFailedCause
import com.raltalor.purple.android.content.IssueDownloadState
import com.raltalor.purple.android.content.IssueInstallState
import com.raltalor.purple.android.content.PaymentRequiredException
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.DownloadFailureCause
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloadListener
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloader
import com.raltalor.purple.android.content.manager.api.ContentPackageState
import com.raltalor.purple.android.content.manager.api.ContentPackageState.DownloadingState
import com.raltalor.purple.android.content.manager.api.ContentPackageState.IndexingFailedState
import com.raltalor.purple.android.content.manager.api.ContentPackageState.IndexingQueuedState
import com.raltalor.purple.android.content.manager.api.ContentPackageState.IndexingState
import com.raltalor.purple.android.content.manager.api.ContentPackageState.InstalledState
import com.raltalor.purple.android.content.manager.api.ContentPackageState.NotStoredState
import com.raltalor.purple.android.content.manager.api.ContentPackageState.UnavailableState
import com.raltalor.purple.android.content.manager.api.ContentProvider
import issues.DownloadableIssueService
import com.raltalor.purple.android.content.manager.api.UrlProvider
import issues.Issue
import issues.catalogId
import contentstate.DownloadErrorListener
import contentstate.DownloadProgressListener
import contentstate.ContentState as IssueState
import contentstate.IssueStateListener
import kioskconfig.KioskConfigurationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import mu.KLogging
import settings.PrefKeys
import app.tracking.events.KioskIssueDownloadCancelledEvent
import app.tracking.events.KioskIssueDownloadStartedEvent
import app.content.store.PackageDownload
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * [IssueContentManager] backed by a [ContentManager].
 */
@Singleton
class PurpleIssueContentManager @Inject constructor(
    private val contentManager: ContentManager,
    private val entitlementManager: EntitlementManager,
    private val kioskConfigurationManager: KioskConfigurationManager,
    private val settingsManager: SettingsStore,
    private val trackingManager: TrackingManager,
    private val downloadableIssueService: DownloadableIssueService,
    private val connectivityService: ConnectivityService,
    private val urlProvider: UrlProvider,
    private val dispatcherProvider: DispatcherProvider,
) : IssueContentManager, ContentManagerListener, ContentPackageDownloadListener {

    /**
     * Supplies the `logger` used by the handlers, the initial state scan and addOrUpdateIssue.
     */
    companion object : KLogging()

    /**
     * A copy-on-write set lets listeners be added while a notification loop is iterating;
     * updateCachedIssueState still iterates over its own HashSet copy.
     */
    private val issueStateListeners = CopyOnWriteArraySet<IssueStateListener>()

    private val downloadErrorListeners = CopyOnWriteArraySet<DownloadErrorListener>()

    private val downloadProgressListeners = CopyOnWriteArraySet<DownloadProgressListener>()

    /**
     * Last computed IssueState per content id. onCreate fills it without notifying anyone, and
     * package state changes update it, notifying listeners only when the state differs; 1000 is
     * only an initial capacity.
     */
    private val cachedIssueStates = ConcurrentHashMap<String, CachedIssueState>(1000)

    /**
     * One Mutex per issue id, created lazily by getOrCreateMutex. It is a plain map, so every
     * access goes through that synchronized extension.
     */
    private val mutexes: MutableMap<String, Mutex> = mutableMapOf()

    /**
     * A SupervisorJob keeps one failing child, such as a handleDownloadError launch, from
     * cancelling the scope and its other children.
     */
    private val supervisorJob = SupervisorJob()

    /**
     * IO-dispatched scope that runs the runInBackground helpers, failure handling and the initial
     * state scan in onCreate.
     */
    private val scope = createScope(supervisorJob, dispatcherProvider.io).named("IssueContentManager")

    /**
     * Main-dispatcher scope, so progress and error listeners are called on the main thread rather
     * than on the downloader's thread.
     */
    private val listenerScope = MainScope().named("IssueContentManagerListener")

    /**
     * Pairs a computed state with the content id and version it was computed for.
     */
    data class CachedIssueState(val contentId: String, val version: Int, val issueState: IssueState)

    /**
     * Wiring happens at construction, so the callbacks in this class are registered as soon as the
     * singleton exists; the URL provider is handed over as the package listener.
     */
    init {
        contentManager.setPackageListener(urlProvider)
        contentManager.addContentManagerListener(this)
        contentManager.addDownloadListener(this)
    }

    /**
     * Determines the appropriate [IssueInstallState] for a given issue and its content package state.
     *
     * @param contentPackageState content package state object
     * @return the matching [IssueInstallState]
     */
    private suspend fun getInstallStateForIssue(
        contentPackageState: ContentPackageState,
        issueContentId: String,
        issueVersion: Int,
    ): IssueInstallState = when (contentPackageState) {
        NotStoredState -> {
            IssueInstallState.NOT_INSTALLED
        }

        IndexingQueuedState -> {
            IssueInstallState.INDEXING_QUEUED
        }

        is IndexingState -> {
            IssueInstallState.INDEXING
        }

        is IndexingFailedState -> {
            IssueInstallState.INDEXING_FAILED
        }

        is DownloadingState -> {
            // Only the downloading case looks at per-file states. For example, with two
            // non-metadata files, one COMPLETE and one still downloading, the any-check below
            // yields INCOMPLETE; with both COMPLETE it yields PARTIALLY_INSTALLED.
            val packageFiles = contentManager.getContentPackageFilesWithState(issueContentId, issueVersion)
            if (packageFiles.all {
                    it.state == FileState.COMPLETE
                }
            ) {
                IssueInstallState.NOT_INSTALLED
            }
            // only storable files decide whether the download is still incomplete
            val storableFiles = packageFiles.filter {
                !it.metadataFile
            }
            when {
                // A package whose files are all metadata files, or that has no files, falls to the
                // else branch and is reported as PARTIALLY_INSTALLED.
                storableFiles.isNotEmpty() -> when {
                    storableFiles.any {
                        it.state != FileState.COMPLETE
                    } -> IssueInstallState.INCOMPLETE

                    else -> IssueInstallState.PARTIALLY_INSTALLED
                }

                else -> IssueInstallState.PARTIALLY_INSTALLED
            }
        }

        InstalledState -> {
            IssueInstallState.COMPLETELY_INSTALLED
        }

        UnavailableState -> {
            IssueInstallState.TEMPORARILY_UNAVAILABLE
        }
    }.exhaustive

    /**
     * Synchronized on this instance so that concurrent calls for the same id get the same Mutex;
     * without it, two threads could each create a mutex and the per-issue locking would not
     * serialize them.
     */
    @Synchronized
    private fun Issue.getOrCreateMutex(): Mutex = mutexes.getOrPut(id) { Mutex() }

    /**
     * Only a DownloadException caused by ForbiddenException or PaymentRequiredException is acted
     * on; any other throwable is ignored here and reaches callers only through the error
     * listeners.
     */
    private suspend fun handleDownloadError(throwable: Throwable, contentPackage: ContentPackage) {
        when {
            // the download was denied, so access to the content may have been revoked
            throwable is DownloadException &&
                (throwable.cause is ForbiddenException || throwable.cause is PaymentRequiredException) -> {
                // The content id's catalogId is used to look up the current catalog issue, whose
                // purchase options decide whether entitlements are involved.
                val latestIssue = downloadableIssueService.getIssue(contentPackage.id.catalogId)

                // only entitlement-related issues are handled here
                if (latestIssue is PurchasableIssue) {
                    if (latestIssue.purchaseOptions.contains(CatalogPurchaseOption.ENTITLEMENT)) {
                        try {
                            // refresh entitlements before deleting the content package
                            entitlementManager.syncEntitlements()
                            // Removal happens only after the entitlement sync succeeds, and only
                            // when the kiosk configuration asks for revoked content to be deleted.
                            if (kioskConfigurationManager.shouldDeleteRevokedContent()) {
                                contentManager.removePackage(contentPackage.id, contentPackage.version)
                            }
                        } catch (e: Exception) {
                            logger.warn { "Could not handle download error for content package ${contentPackage.id}" }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the block with the background scope's context (IO dispatcher, supervisor job) and
     * suspends the caller until the block returns its value.
     */
    private suspend fun <T> runInBackgroundAndAwait(block: suspend CoroutineScope.() -> T): T =
        withContext(scope.coroutineContext) { block() }

    /**
     * Same as runInBackgroundAndAwait for blocks with no result; the caller still waits for
     * completion.
     */
    private suspend fun runInBackgroundAndJoin(block: suspend CoroutineScope.() -> Unit) =
        withContext(scope.coroutineContext) { block() }

    /**
     * Stores the new state first and then notifies every listener with the old and new state, but
     * only when they differ. A content id with no cached entry is compared against a default
     * IssueState(), so a first state equal to that default is stored silently.
     */
    private fun updateCachedIssueState(contentId: String, version: Int, issueState: IssueState) {
        val oldIssueState = cachedIssueStates[contentId]?.issueState ?: IssueState()
        cachedIssueStates[contentId] = CachedIssueState(contentId, version, issueState)
        if (oldIssueState != issueState) {
            for (listener in HashSet(issueStateListeners)) {
                listener.onContentStateChanged(contentId, oldIssueState, issueState)
            }
        }
    }

    /**
     * Maps a package state to an IssueState for the given content id and version; it calls back
     * into the content manager for the NotStored substitution and for file states.
     */
    private suspend fun toIssueState(
        contentPackageState: ContentPackageState,
        issueContentId: String,
        issueVersion: Int,
    ): IssueState {
        // The original state is kept so that createdNewContentPackage can tell whether the lookup
        // below replaced NotStoredState.
        val oldContentPackageState = contentPackageState
        val tmpState = when (contentPackageState) {
            // For a not stored state, use the state of a content package stored for this content id, if any.
            NotStoredState -> {
                // The lookup uses the content id alone, so a package stored for this id can supply
                // its own state even when the requested version is not stored.
                val cpMatchingContentId = contentManager.getPackage(issueContentId)
                if (cpMatchingContentId != null) {
                    contentManager.getPackageState(cpMatchingContentId.id, cpMatchingContentId.version)
                } else {
                    contentPackageState
                }
            }

            else -> contentPackageState
        }
        // Install state, download state, progress and failure cause are all derived from the
        // substituted state, not from the one passed in.
        val installState = getInstallStateForIssue(tmpState, issueContentId, issueVersion)
        // Worked cases: DownloadingState with QUEUED and paused gives PAUSED, with DOWNLOADING and
        // paused gives PAUSING, with COMPLETE gives IDLE; IndexingState gives QUEUED only when its
        // isQueued flag is set.
        val downloadState = when (tmpState) {
            IndexingQueuedState, NotStoredState, is IndexingFailedState -> IssueDownloadState.IDLE
            is IndexingState -> if (tmpState.isQueued) IssueDownloadState.QUEUED else IssueDownloadState.IDLE
            is DownloadingState -> when (tmpState.downloadState) {
                DownloadState.NONE -> IssueDownloadState.IDLE
                DownloadState.QUEUED -> if (tmpState.isPaused) IssueDownloadState.PAUSED else IssueDownloadState.QUEUED
                DownloadState.DOWNLOADING -> when {
                    tmpState.isPaused -> IssueDownloadState.PAUSING
                    else -> IssueDownloadState.DOWNLOADING
                }

                DownloadState.FAILED -> IssueDownloadState.FAILED
                DownloadState.COMPLETE -> IssueDownloadState.IDLE
            }

            InstalledState -> IssueDownloadState.IDLE
            UnavailableState -> IssueDownloadState.IDLE
        }.exhaustive

        // Progress is 100 for a completely installed package, the downloading state's own
        // percentage while downloading (e.g. progress 42 gives 42), and 0 in every other case.
        val installProgress = when (installState) {
            IssueInstallState.COMPLETELY_INSTALLED -> 100
            else -> when (tmpState) {
                is DownloadingState -> tmpState.progress
                InstalledState -> 100
                else -> 0
            }
        }

        // True only when the caller passed NotStoredState and the lookup by content id found a
        // package whose state is something other than NotStoredState.
        val install = oldContentPackageState == NotStoredState && tmpState != NotStoredState

        // A failure cause is reported only for failed indexing or a download whose mapped state is
        // FAILED; every other state gets null.
        val failureCause = when (tmpState) {
            is IndexingFailedState -> {
                mapDownloadFailureCause(tmpState.failureCause)
            }
            is DownloadingState -> {
                when (downloadState) {
                    IssueDownloadState.FAILED -> {
                        mapDownloadFailureCause(tmpState.failureCause)
                    }
                    else -> null
                }
            }
            else -> null
        }

        return IssueState(
            installState = installState,
            downloadState = downloadState,
            downloadProgressPercentage = installProgress,
            createdNewContentPackage = install,
            failureCause = failureCause,
        )
    }

    /**
     * A missing cause from storage maps to UNKNOWN, so every failed state carries a non-null
     * cause.
     */
    private fun mapDownloadFailureCause(failureCause: DownloadFailureCause?) = when (failureCause) {
        DownloadFailureCause.NETWORK -> IssueDownloadFailedCause.NETWORK
        DownloadFailureCause.INSUFFICIENT_SPACE -> IssueDownloadFailedCause.INSUFFICIENT_SPACE
        DownloadFailureCause.PAYMENT_REQUIRED -> IssueDownloadFailedCause.PAYMENT_REQUIRED
        DownloadFailureCause.NOT_FOUND -> IssueDownloadFailedCause.NOT_FOUND
        DownloadFailureCause.UNKNOWN -> IssueDownloadFailedCause.UNKNOWN
        null -> IssueDownloadFailedCause.UNKNOWN
    }

    /**
     * Relays progress to listeners on the main scope, iterating over a snapshot list of the set.
     */
    override fun onDownloadProgress(contentPackage: ContentPackage, progress: Int, downloadedBytes: Long, totalBytes: Long) {
        listenerScope.launch {
            for (listener in downloadProgressListeners.toList()) {
                listener.onDownloadProgress(contentPackage.id, progress, downloadedBytes, totalBytes)
            }
        }
    }

    /**
     * The two launches are independent: error listeners are notified on the main scope without
     * waiting for the entitlement handling running on the IO scope.
     */
    override fun onPackageDownloadFailed(
        contentPackageDownloader: ContentPackageDownloader,
        contentPackage: ContentPackage,
        throwable: Throwable,
    ) {
        scope.launch {
            handleDownloadError(throwable, contentPackage)
        }
        listenerScope.launch {
            for (listener in downloadErrorListeners.toList()) {
                listener.onDownloadError(contentPackage.id, throwable)
            }
        }
    }

    override suspend fun getStorages(): List<Storage> = contentManager.getStorages()
    override suspend fun getStorage(id: String): Storage? = contentManager.getStorage(id)
    /**
     * Returns the internal storage directly, unlike getDefaultStorage, which first consults the
     * saved preference.
     */
    suspend fun defaultStorage(): Storage? = contentManager.getInternalStorage()
    /**
     * Does nothing when no package is stored for the content id; otherwise removes it at the
     * stored package's version.
     */
    override suspend fun deleteContent(contentId: String) {
        contentManager.getPackage(contentId)?.let { contentManager.removePackage(it.id, it.version) }
    }

    override suspend fun deleteIssue(
        issue: Issue,
    ) {
        runInBackgroundAndJoin {
            contentManager.removePackage(issue.contentId, issue.version)
        }
    }

    override suspend fun getContentIds(): List<String> = contentManager.getPackageIds()
    override suspend fun getContentPackages(): List<ContentPackage> = contentManager.getPackages()
    override suspend fun isStorageValid(storage: Storage) = contentManager.isStorageAvailable(storage)
    override fun getContentProvider(contentId: String): ContentProvider = contentManager.getContentProviderForPackage(contentId)

    /**
     * The cancel event is tracked only when the call is not silent and the content manager reports
     * that it actually paused something.
     */
    override suspend fun pauseDownload(issue: Issue, silent: Boolean) {
        runInBackgroundAndJoin {
            val contentId = issue.contentId
            val paused = contentManager.pauseDownload(contentId)

            if (!silent && paused) {
                trackingManager.trackEvent(KioskIssueDownloadCancelledEvent(issue))
            }
        }
    }

    /**
     * The per-issue lock covers only startDownload, so it serializes with addOrUpdateIssue for the
     * same issue id; the tracking event is sent after the lock is released.
     */
    override suspend fun downloadIssue(issue: Issue, silent: Boolean) {
        runInBackgroundAndJoin {
            val mutex = issue.getOrCreateMutex()
            mutex.runLocked {
                contentManager.startDownload(issue.contentId, issue.version)
            }
            if (!silent) {
                trackingManager.trackEvent(KioskIssueDownloadStartedEvent(issue))
            }
        }
    }

    /**
     * Delegates to the addOrUpdateIssue overload that takes only the issue.
     */
    override suspend fun updateIssue(issue: Issue, silent: Boolean) {
        addOrUpdateIssue(issue)
    }

    override suspend fun getIssueList(): List<PackageDownload> = contentManager.getDownloads()

    override suspend fun getContentPackage(issueId: String): ContentPackage? = contentManager.getPackage(issueId)

    /**
     * The callback is not suspending, so runBlocking blocks the calling thread while the state is
     * computed; the cache update and any listener notifications then run on that same thread.
     */
    override fun onContentPackageStateChanged(
        contentPackage: ContentPackage,
        oldState: ContentPackageState,
        newState: ContentPackageState,
        extra: Any?,
    ) {
        val contentId = contentPackage.id
        val issueState = runBlocking {
            toIssueState(newState, contentPackage.id, contentPackage.version)
        }
        updateCachedIssueState(contentId, contentPackage.version, issueState)
    }

    /**
     * Returns at once; the scan runs on the IO scope and writes the cache directly, without
     * notifying listeners. Packages whose catalog issue cannot be found are skipped with a
     * warning.
     */
    override fun onCreate() {
        scope.launch {
            logger.info { "Initializing issue states..." }
            for (contentPackage in contentManager.getPackages()) {
                val contentPackageState =
                    contentManager.getPackageState(contentPackage.id, contentPackage.version)

                val issue = downloadableIssueService.getIssue(contentPackage.id.catalogId)

                when (val issueVersion = issue?.version) {
                    null -> logger.warn { "No issue known for content package ${contentPackage.id}" }
                    else -> {
                        // The state is computed with the catalog issue's version rather than the
                        // stored package's version, and that issue version is what gets cached.
                        val issueState = toIssueState(contentPackageState, contentPackage.id, issueVersion)

                        logger.info {
                            "Found content package ${contentPackage.id} in version ${contentPackage.version}, " +
                                "issue state: $issueState"
                        }

                        cachedIssueStates[contentPackage.id] = CachedIssueState(
                            contentPackage.id,
                            issueVersion,
                            issueState,
                        )
                    }
                }
            }
        }
    }

    /**
     * Always computed fresh from the content manager; the cache is neither read nor updated here.
     */
    override suspend fun getIssueState(contentId: String, version: Int): IssueState {
        val contentPackageState = contentManager.getPackageState(contentId, version)
        return toIssueState(contentPackageState, contentId, version)
    }

    /**
     * Runs on the background scope under the issue's mutex and returns whatever the content
     * manager's add-or-update returns.
     */
    override suspend fun addOrUpdateIssue(
        preferredStorage: Storage?,
        issue: Issue,
        regenerateToken: Boolean,
    ): Boolean = runInBackgroundAndAwait {
        logger.debug { "Adding or updating issue ${issue.id}" }
        val mutex = issue.getOrCreateMutex()
        mutex.runLocked {
            contentManager.addOrUpdateContentPackage(issue.contentId, issue.version, preferredStorage, regenerateToken)
        }
    }

    override fun addIssueStateListener(issueStateListener: IssueStateListener) {
        issueStateListeners.add(issueStateListener)
    }

    override suspend fun getPackagesInStorage(storage: Storage): List<ContentPackage> =
        contentManager.getPackagesForStorage(storage.id)

    /**
     * All downloads in one batch share a single random operation id. Unlike downloadIssue, this
     * runs in the caller's context, locking each issue in turn in list order.
     */
    suspend fun startIssueDownloads(issues: List<Issue>) {
        val operationId = UUID.randomUUID().toString()
        for (issue in issues) {
            val mutex = issue.getOrCreateMutex()
            mutex.runLocked {
                contentManager.startDownload(issue.contentId, issue.version, operationId)
            }
        }
    }

    /**
     * Emits the current state first, then re-reads the state for the requested version on each
     * change event for this content id. distinctUntilChanged drops events that map to an equal
     * IssueState.
     */
    override fun observeContentState(
        contentId: String,
        version: Int,
    ): Flow<IssueState> {
        return contentManager.getPackageChanges().filter {
            // only events of the requested content package
            it.id == contentId
        }.map {
            // bound to the requested version, newer versions are ignored
            contentManager.getPackageState(contentId, version)
        }.onStart {
            emit(contentManager.getPackageState(contentId, version))
        }.map {
            toIssueState(it, contentId, version)
        }.distinctUntilChanged()
    }

    /**
     * Uses the storage saved in preferences when it exists and is available; otherwise it takes
     * the first available storage, and first() throws NoSuchElementException if there is none.
     */
    override suspend fun getDefaultStorage(): Storage {
        val storageId: String? = settingsManager.getString(PrefKeys.CHOOSE_STORAGE_DEFAULT, null)
        if (storageId != null) {
            val storage = contentManager.getStorage(storageId)
            if (storage != null && contentManager.isStorageAvailable(storage)) {
                return storage
            }
        }
        return contentManager.getAvailableStorages().first()
    }
}
