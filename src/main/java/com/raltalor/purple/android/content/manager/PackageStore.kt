/*
 * Keeps the local record of content packages, their bundles and their files, and turns the stored
 * install and download data into ContentPackageState values. Public methods first call
 * waitForInit, so they are meant to run after initialize. Initialize reads each storage's package
 * JSON and starts listening for storage changes. Changes go through the DAOs obtained from
 * ContentDatabase, and most writes then emit a ContentPackageEvent on packageEventFlow. That event
 * reports the old and new state, read before and after the write. Indexing and updating for one
 * content id run under a per-id Mutex, so the two do not interleave for that package.
 */
package com.raltalor.purple.android.content.manager

import androidx.room.withTransaction
import com.raltalor.purple.android.commons.ktx.createCoroutineScope
import kotlinx.coroutines.sync.withLock
import com.raltalor.purple.android.content.DownloadState
import com.raltalor.purple.android.content.FileState
import com.raltalor.purple.android.content.InitializationState
import com.raltalor.purple.android.content.PackageInstallState
import com.raltalor.purple.android.content.initialize
import com.raltalor.purple.android.content.manager.database.ContentDatabase
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.DownloadFailureCause
import com.raltalor.purple.android.content.manager.database.PackageBundle
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.content.waitForInit
import app.content.store.PackageFile
import app.content.store.PackageFileWithState
import com.raltalor.purple.android.content.manager.api.ContentPackageEvent
import com.raltalor.purple.android.content.manager.api.ContentPackageState
import com.raltalor.purple.android.content.manager.api.StorageManager
import com.raltalor.purple.android.content.manager.api.StorageManager.StorageEvent
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import mu.KLogging
import org.json.JSONArray
import org.json.JSONObject

/**
 * Data access is handed to the DAOs. Archive entries come from xarCache, and storage availability
 * and events come from storageManager.
 */
class PackageStore(
    private val storageManager: StorageManager,
    private val contentDatabase: ContentDatabase,
    private val dispatcherProvider: DispatcherProvider,
    private val xarCache: XarCache,
) {
    companion object : KLogging()

    /**
     * The DAO fields are lazy, so building a PackageStore does not touch the database until a DAO
     * is first used.
     */
    private val storageDao by lazy { contentDatabase.storageDao() }

    private val packageDao by lazy { contentDatabase.packageDao() }

    private val packageBundleDao by lazy { contentDatabase.packageBundleDao() }

    private val packageFileDao by lazy { contentDatabase.packageFileDao() }

    private val packageDownloadDao by lazy { contentDatabase.downloadDao() }

    /**
     * The extra buffer lets emit hand events off without suspending for slow collectors. With no
     * replay, events emitted while nobody collects are not kept.
     */
    private val packageEvents = MutableSharedFlow<ContentPackageEvent>(extraBufferCapacity = Int.MAX_VALUE)
    val packageEventFlow: SharedFlow<ContentPackageEvent>
        get() = packageEvents.asSharedFlow()

    private val initializationMutex = Mutex()
    /**
     * This flow is read by waitForInit in every public method and advanced by the initialize
     * helper at 129.
     */
    private var initializationState = MutableStateFlow(InitializationState.UNINITIALIZED)

    private val packageMutexLock = Mutex()
    /**
     * This map holds one Mutex per content id, keyed by id only, so every version of a package
     * shares its lock. It is a plain map, so it is only touched while packageMutexLock is held.
     */
    private val packageMutexes: MutableMap<String, Mutex> = mutableMapOf()

    /**
     * The SupervisorJob means a failing child, such as the storage listener, does not cancel the
     * scope's other work.
     */
    private val scope = createCoroutineScope(SupervisorJob(), dispatcherProvider.default)

    suspend fun getPackageBundles(contentPackage: ContentPackage): List<PackageBundle> {
        initializationState.waitForInit()

        return packageBundleDao.getPackageBundles(contentPackage.id, contentPackage.version)
    }

    suspend fun getPackageFileWithState(
        contentId: String,
        version: Int,
        path: String,
    ): List<PackageFileWithState> {
        initializationState.waitForInit()

        return packageFileDao.getPackageFileWithState(contentId, version, path)
    }

    suspend fun getStateForContentVersion(
        contentId: String,
        version: Int,
    ): ContentPackageState {
        initializationState.waitForInit()

        // A package with no row for this id and version is reported as NotStoredState without
        // looking at its storage.
        val contentPackage = packageDao.getContentPackage(contentId, version)
            ?: return ContentPackageState.NotStoredState

        return getStateForContentPackage(contentPackage)
    }

    suspend fun getStorageForPackage(id: String): Storage? {
        initializationState.waitForInit()

        // The lookup uses the id alone, with no version. A missing package or a missing storage
        // row both give null.
        val contentPackage = packageDao.getContentPackageById(id) ?: return null

        return storageDao.getStorage(contentPackage.storageId)
    }

    suspend fun indexPackage(
        contentPackage: ContentPackage,
        fileIndex: FileIndex,
    ) {
        withContext(dispatcherProvider.io) {
            logger.trace { "indexPackage $contentPackage" }
            initializationState.waitForInit()
            val contentId = contentPackage.id
            val version = contentPackage.version
            // The lock is taken on the io dispatcher. setStateForContentVersion does not take this
            // Mutex, which matters because the Mutex is not reentrant and would otherwise deadlock
            // here.
            val packageMutex = getPackageMutex(contentId)
            packageMutex.withLock {
                // ADDED or INDEXING_FAILED -> INDEXING -> INCOMPLETE (files known, to be downloaded) or INDEXING_FAILED
                setStateForContentVersion(contentPackage, PackageInstallState.INDEXING)
                try {
                    // Bundles come from the database rows written by add or update, narrowed to
                    // pkar bundles. Their archive entries become file rows.
                    val pkarBundles = packageBundleDao.getPackageBundles(contentId, version).pkars()
                    packageFileDao.addAll(loadPkarFiles(pkarBundles, fileIndex))
                } catch (e: Exception) {
                    // Any failure while reading bundles, opening archives or writing files is
                    // recorded with its root cause mapped to a DownloadFailureCause. The exception
                    // is rethrown so the caller still sees it, and INCOMPLETE is only set when
                    // nothing threw.
                    setStateForContentVersion(contentPackage, PackageInstallState.INDEXING_FAILED, e.rootCause().toDownloadFailureCause())
                    throw e
                }
                setStateForContentVersion(contentPackage, PackageInstallState.INCOMPLETE)
            }
        }
    }

    /**
     * The block runs through the initialize helper with initializationMutex, which guards it
     * against concurrent callers. The storage listener is started only after every storage has
     * been read.
     */
    suspend fun initialize() = initializationState.initialize(initializationMutex) {
        logger.info { "initialize" }

        val storages = storageManager.getStorages()
        logger.trace { "storages: $storages" }
        storages.forEach {
            logger.trace { "migrate $it" }
            migratePackageJson(it)
            logger.trace { "migrated $it" }
        }

        logger.trace { "listen for storage changes" }
        listenForStorageChanges()
        logger.trace { "initialized" }
    }

    suspend fun removeVersion(
        contentId: String,
        version: Int,
    ): Boolean = withContext(dispatcherProvider.io) {
        initializationState.waitForInit()

        // An unknown id and version returns false before any storage check.
        val contentPackage = packageDao.getContentPackage(contentId, version) ?: return@withContext false
        // Storage and install state are read before the delete, because afterwards the row is gone
        // and the events could not be built. A missing storage row throws before anything is
        // removed.
        val storage = storageDao.getStorage(contentPackage.storageId)
            ?: throw IllegalStateException("No storage for package $contentPackage found")
        val installState = packageDao.getState(contentId, version)
        // The DAO returns the number of deleted rows. Zero means another caller removed the
        // package first, and then no events are emitted.
        val removed = packageDao.remove(contentId, version) != 0
        if (!removed) return@withContext false
        // The old state is mapped straight from the stored install state, with no check of storage
        // availability.
        val oldState = installState.toContentPackageState(contentId, version)
        // Subscribers receive the state change to NotStoredState first, then the removal from its
        // storage. Both events carry a copy marked UNKNOWN.
        packageEvents.emit(
            ContentPackageEvent.PackageChangedEvent(
                oldContentPackage = contentPackage.copy(installState = PackageInstallState.UNKNOWN),
                oldState = oldState,
                newState = ContentPackageState.NotStoredState,
            ),
        )
        packageEvents.emit(
            ContentPackageEvent.PackageRemovedEvent(
                storage,
                contentPackage.copy(installState = PackageInstallState.UNKNOWN),
            ),
        )
        return@withContext removed
    }

    suspend fun setDownloadFailed(contentPackage: ContentPackage, cause: DownloadFailureCause) = withContext(dispatcherProvider.io) {
        initializationState.waitForInit()
        logger.debug { "setDownloadFailed $contentPackage $cause" }

        // State is read before and after writing the cause. The difference only shows through the
        // INCOMPLETE mapping, which reads the download record's failure cause.
        val oldState = getStateForContentPackage(contentPackage)

        packageDownloadDao.setFailureCause(contentPackage.id, contentPackage.version, cause)

        val newState = getStateForContentPackage(contentPackage)
        packageEvents.emit(ContentPackageEvent.PackageChangedEvent(contentPackage, oldState, newState))
    }

    suspend fun setDownloadProgress(
        contentPackage: ContentPackage,
        progress: Int,
    ) = withContext(dispatcherProvider.io) {
        initializationState.waitForInit()
        packageDownloadDao.setProgress(contentPackage.id, contentPackage.version, progress)

        // Progress changes emit a ProgressEvent only, never a PackageChangedEvent, and old
        // progress is not compared.
        packageEvents.emit(ContentPackageEvent.ProgressEvent(contentPackage, progress))
    }

    suspend fun setDownloadState(
        contentPackage: ContentPackage,
        state: DownloadState,
    ) = withContext(dispatcherProvider.io) {
        initializationState.waitForInit()

        // NONE is what the INCOMPLETE mapping at 470 reports when no download record exists, so it
        // is rejected as a stored value.
        require(state != DownloadState.NONE) { "'NONE' cannot be used as new state" }
        logger.trace { "setDownloadState $contentPackage $state" }
        val id = contentPackage.id
        val version = contentPackage.version
        // getStateForContentPackage checks storage availability first. If the storage is
        // unavailable, both old and new state are UnavailableState even though the record changed.
        val oldState = getStateForContentPackage(contentPackage)
        packageDownloadDao.setState(id, version, state)

        val newState = getStateForContentPackage(contentPackage)

        packageEvents.emit(ContentPackageEvent.PackageChangedEvent(contentPackage, oldState, newState))
    }

    suspend fun setStateForContentVersion(
        contentPackage: ContentPackage,
        state: PackageInstallState,
        cause: DownloadFailureCause? = null,
    ) = withContext(dispatcherProvider.io) {
        initializationState.waitForInit()

        logger.info { "setStateForContentVersion $contentPackage $state $cause" }
        // Unlike getStateForContentPackage, this path maps the stored install state directly and
        // never reports UnavailableState.
        val oldInstallState = packageDao.getState(contentPackage.id, contentPackage.version)
        val oldState = oldInstallState.toContentPackageState(
            contentPackage.id,
            contentPackage.version,
        )

        packageDao.setState(contentPackage.id, contentPackage.version, state, cause)

        val updatedState = packageDao.getState(contentPackage.id, contentPackage.version)
        // The given cause is passed into the mapping, so an INDEXING_FAILED or INCOMPLETE result
        // shows it without relying on what the DAO stored.
        val newContentPackageState = updatedState.toContentPackageState(
            contentPackage.id,
            contentPackage.version,
            cause,
        )

        packageEvents.emit(
            ContentPackageEvent.PackageChangedEvent(
                contentPackage.copy(installState = state),
                oldState,
                newContentPackageState,
            ),
        )
    }

    suspend fun setPackageFileState(
        packageFile: PackageFile,
        fileState: FileState,
    ) {
        setStateForPackageFile(packageFile.bundleId, packageFile.path, fileState)
    }

    suspend fun setStateForPackageFile(
        bundleId: String,
        path: String,
        fileState: FileState,
    ) {
        initializationState.waitForInit()

        // The file row is addressed by bundle id and path. No event is emitted, so listeners only
        // see file progress through later package state reads.
        packageFileDao.setState(bundleId, path, fileState)
    }

    suspend fun setStorageForPackage(
        contentPackage: ContentPackage,
        storage: Storage,
    ) = withContext(dispatcherProvider.io) {
        initializationState.waitForInit()

        // The old storage is resolved from the package as passed in, so contentPackage must still
        // carry its previous storageId. A missing row throws before the DAO update.
        val oldStorage = storageDao.getStorage(contentPackage.storageId)
            ?: throw IllegalStateException(
                "Storage with id ${contentPackage.storageId} for package ${contentPackage.id} not found",
            )
        packageDao.setStorage(contentPackage.id, contentPackage.version, storage.id)

        // A move is published as removal from the old storage followed by addition to the new one.
        // The added event carries the package unchanged, including its old storageId field.
        packageEvents.emit(
            ContentPackageEvent.PackageRemovedEvent(
                oldStorage,
                contentPackage.copy(installState = PackageInstallState.UNKNOWN),
            ),
        )

        packageEvents.emit(
            ContentPackageEvent.PackageAddedEvent(
                storage,
                contentPackage,
            ),
        )
    }

    suspend fun update(
        contentPackage: ContentPackage,
        pkarBundles: List<PackageBundle>,
        fileIndex: FileIndex,
    ) {
        withContext(dispatcherProvider.io) {
            logger.debug { "update $contentPackage" }
            initializationState.waitForInit()
            val packageMutex = getPackageMutex(contentPackage.id)
            // add is called directly rather than via add(), so no ADDED state or added event is
            // produced. Bundles are replaced for this version, while file rows are only added,
            // under the same per-id lock as indexPackage.
            packageMutex.withLock {
                packageDao.add(contentPackage)
                packageBundleDao.replace(contentPackage.id, contentPackage.version, pkarBundles)
                packageFileDao.addAll(loadPkarFiles(pkarBundles.pkars(), fileIndex))
            }
        }
    }

    suspend fun updateDownloadTimestamp(contentId: String, millis: Long) {
        initializationState.waitForInit()
        // The timestamp is keyed by content id alone, so every download row for that id is
        // targeted, whatever its version.
        packageDownloadDao.updateTimestamp(contentId, millis)
    }

    suspend fun add(storage: Storage, contentPackage: ContentPackage, pkarBundles: List<PackageBundle>) {
        withContext(dispatcherProvider.io) {
            logger.trace { "add $contentPackage" }
            initializationState.waitForInit()

            val assets = pkarBundles.assets()
            val pkarFiles = pkarBundles.pkars()
            // The package row and both bundle groups are written in one transaction, so an indexer
            // never finds a package without its bundles.
            contentDatabase.withTransaction {
                packageDao.add(contentPackage)
                packageBundleDao.addAll(assets.toList())
                packageBundleDao.addAll(pkarFiles.toList())
            }

            // The ADDED state change is emitted before PackageAddedEvent, so subscribers see the
            // state event first.
            setStateForContentVersion(contentPackage, PackageInstallState.ADDED)
            packageEvents.emit(ContentPackageEvent.PackageAddedEvent(storage, contentPackage))
        }
    }

    suspend fun getContentPackage(contentId: String): ContentPackage? {
        initializationState.waitForInit()

        return packageDao.getContentPackageById(contentId)
    }

    suspend fun getContentPackageFiles(contentPackage: ContentPackage): List<PackageFile> {
        initializationState.waitForInit()

        return packageFileDao.getPackageFiles(contentPackage.id, contentPackage.version)
    }

    suspend fun getContentPackageFilesWithState(contentPackage: ContentPackage): List<PackageFileWithState> {
        return getContentPackageFilesWithState(contentPackage.id, contentPackage.version)
    }

    suspend fun getContentPackageFilesWithState(
        contentId: String,
        version: Int,
    ): List<PackageFileWithState> {
        initializationState.waitForInit()

        return packageFileDao.getPackageFilesWithState(contentId, version)
    }

    suspend fun getPackageBundle(packageBundleId: String): PackageBundle? {
        initializationState.waitForInit()

        return packageBundleDao.getPackageBundle(packageBundleId)
    }

    /**
     * Only the map lookup is guarded. The global lock is released before the caller waits on the
     * per-id Mutex, so work on different ids does not queue behind one another.
     */
    private suspend fun getPackageMutex(contentId: String): Mutex {
        packageMutexLock.lock()
        try {
            return packageMutexes.getOrPut(contentId) { Mutex() }
        } finally {
            packageMutexLock.unlock()
        }
    }

    private suspend fun getStateForContentPackage(
        contentPackage: ContentPackage,
    ): ContentPackageState {
        // This is also reached from public methods that already waited. The repeated wait keeps
        // this function usable on its own.
        initializationState.waitForInit()

        val id = contentPackage.id
        val storage = storageDao.getStorage(contentPackage.storageId)
            ?: throw IllegalStateException(
                "Storage with id ${contentPackage.storageId} for package $id not found",
            )
        // Storage availability outranks install state. An installed package on an unavailable
        // storage reports UnavailableState.
        if (!storageManager.isAvailable(storage)) {
            return ContentPackageState.UnavailableState
        }
        val version = contentPackage.version
        val installState = packageDao.getState(id, version)
        return installState.toContentPackageState(id, version)
    }

    /**
     * The names are compared without regard to case. For contentId "abc", "toc-abc.XML" and
     * "Bundle-abc.xml" both match.
     */
    private fun isPackageMetadataFile(fileName: String, contentId: String): Boolean = fileName.equals("pages-$contentId.xml", true) ||
            fileName.equals("TOC-$contentId.xml", true) ||
            fileName.equals("text-$contentId.css", true) ||
            fileName.equals("bundle-$contentId.xml", true)

    /**
     * The sequence reads objects lazily by index. getJSONObject throws JSONException if an element
     * is not an object.
     */
    private fun iterateJsonObjects(jsonArray: JSONArray): Iterator<JSONObject> =
        (0 until jsonArray.length()).asSequence().map { jsonArray.getJSONObject(it) }.iterator()

    private fun listenForStorageChanges() {
        // Events are collected on scope, on the default dispatcher, for the life of that scope.
        // DAO calls here do not wait for init, because this starts from inside initialize.
        storageManager.events.onEach { storageEvent ->
            logger.info { "storage event: $storageEvent" }
            when (storageEvent) {
                is StorageEvent.Removed -> {
                    val storage = storageEvent.storage
                    // Each package on a removed storage is reported as moving from its stored
                    // state to UnavailableState. Nothing in the database is changed.
                    packageDao.getPackagesForStorage(storage.id).asSequence().forEach {
                        val installState = packageDao.getState(it.id, it.version)
                        val oldState = installState.toContentPackageState(it.id, it.version)
                        packageEvents.emit(
                            ContentPackageEvent.PackageChangedEvent(
                                oldContentPackage = it,
                                oldState = oldState,
                                newState = ContentPackageState.UnavailableState,
                            ),
                        )
                    }
                }

                is StorageEvent.Added -> {
                    val storage = storageEvent.storage
                    // For an added storage the direction is reversed: from UnavailableState to the
                    // state mapped from the stored install state.
                    packageDao.getPackagesForStorage(storage.id).asSequence().forEach {
                        val installState = packageDao.getState(it.id, it.version)
                        val newState = installState.toContentPackageState(it.id, it.version)
                        packageEvents.emit(
                            ContentPackageEvent.PackageChangedEvent(
                                oldContentPackage = it,
                                oldState = ContentPackageState.UnavailableState,
                                newState = newState,
                            ),
                        )
                    }
                }

                else -> Unit
            }
        }.launchIn(scope)
    }

    private fun loadPkarFiles(
        pkarBundles: Sequence<PackageBundle>,
        fileIndex: FileIndex,
    ): List<PackageFile> {
        // Each non-directory entry of each pkar archive becomes one file row in state MISSING. Its
        // size is looked up in fileIndex by the raw entry name, while the stored name comes from
        // toBundleFileName with the bundle id.
        return pkarBundles.flatMap { pkar ->
            val entries = xarCache.getOrCreateXarSource(pkar).entries
            entries.asSequence().filter { entry -> !entry.isDirectory }.map { entry ->
                PackageFile(pkar.id, entry.toBundleFileName(pkar.id), fileIndex.getFileSize(entry.name).toLong(), FileState.MISSING)
            }
        }.toList()
    }

    /**
     * The storage's package JSON is read on the io dispatcher and the result is returned as is.
     * Nothing is written to the database here.
     */
    private suspend fun migratePackageJson(storage: Storage): Any? = withContext(dispatcherProvider.io) {
        storageManager.readPackageJson(storage)
    }

    private suspend fun PackageInstallState.toContentPackageState(
        contentId: String,
        contentVersion: Int,
        cause: DownloadFailureCause? = null,
    ): ContentPackageState = when (this) {
        PackageInstallState.UNKNOWN -> ContentPackageState.NotStoredState
        PackageInstallState.ADDED -> ContentPackageState.IndexingQueuedState
        // The flag is true when a download record exists for this id and version.
        PackageInstallState.INDEXING -> ContentPackageState.IndexingState(
            packageDownloadDao.getDownload(contentId, contentVersion) != null,
        )

        PackageInstallState.INDEXING_FAILED -> ContentPackageState.IndexingFailedState(
            cause ?: packageDao.getContentPackage(contentId, contentVersion)?.failureCause,
        )

        PackageInstallState.INCOMPLETE -> {
            val download = packageDownloadDao.getDownload(contentId, contentVersion)
            val downloadFailureCause = download?.failureCause
                ?: packageDao.getFailureCause(contentId, contentVersion)
            val downloadState = download?.state ?: DownloadState.NONE
            val paused = download?.paused ?: false
            // Without a download record the progress is derived from the completed files.
            val progress = download?.progress ?: run {
                val packageFiles = packageFileDao.loadPackageFiles(contentId, contentVersion)
                if (packageFiles.isEmpty()) {
                    0
                } else {
                    packageFiles.count { it.state == FileState.COMPLETE } * 100 / packageFiles.size
                }
            }
            // The failure cause is chosen in order: the explicit cause first, then the download
            // record's, then the package row's.
            val failureCause = cause ?: downloadFailureCause

            ContentPackageState.DownloadingState(downloadState, paused, progress, failureCause)
        }

        PackageInstallState.COMPLETE -> ContentPackageState.InstalledState
    }

    private fun parseContentPackageJson(storageId: String, json: JSONObject): Pair<ContentPackage, List<PackageBundle>> {
        // displayName is optional. A missing id, version or packageContents makes org.json throw
        // JSONException, which aborts the parse.
        val displayName = json.optString("displayName", "")
        val id = json.getString("id")
        val version = json.getInt("version")
        // Parsed packages start as UNKNOWN, which maps to NotStoredState until a state is set.
        val installState = PackageInstallState.UNKNOWN
        val contentPackage = ContentPackage(
            id = id,
            version = version,
            displayName = displayName,
            storageId = storageId,
            installState = installState,
        )
        val bundles = json.getJSONArray("packageContents")
        return contentPackage to parsePackageBundles(contentPackage, bundles)
    }

    private fun parsePackageBundles(
        contentPackage: ContentPackage,
        json: JSONArray,
    ): List<PackageBundle> {
        return buildList {
            for (bundle in iterateJsonObjects(json)) {
                // id, fileName and expectedSize are required and throw JSONException if absent.
                // uri is optional. Each bundle is tied to the package's id and version.
                val id = bundle.getString("id")
                val fileName = bundle.getString("fileName")
                val expectedSize = bundle.getLong("expectedSize")
                val uri = bundle.optString("uri")
                add(
                    PackageBundle(
                        id = id,
                        fileName = fileName,
                        expectedSize = expectedSize,
                        contentPackageId = contentPackage.id,
                        contentPackageVersion = contentPackage.version,
                        uri = uri,
                    ),
                )
            }
        }
    }
}
