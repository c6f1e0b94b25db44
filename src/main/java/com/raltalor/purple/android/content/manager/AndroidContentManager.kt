package com.raltalor.purple.android.content.manager

import android.content.Context
import androidx.room.Room
import androidx.work.WorkManager
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloadListener
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloader
import com.raltalor.purple.android.content.manager.api.ContentPackageEvent
import com.raltalor.purple.android.content.manager.api.ContentPackageState
import com.raltalor.purple.android.content.manager.api.ContentProvider
import com.raltalor.purple.android.content.manager.api.StorageManager
import com.raltalor.purple.android.content.manager.api.UrlProvider
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl
import com.raltalor.purple.android.commons.ktx.namedScope
import com.raltalor.purple.android.commons.ktx.withDispatcher
import com.raltalor.purple.android.content.ContentManagerListener
import com.raltalor.purple.android.content.FileState
import com.raltalor.purple.android.content.InitializationState
import com.raltalor.purple.android.content.PackageInstallState
import com.raltalor.purple.android.content.initialize
import com.raltalor.purple.android.content.waitForInit
import com.raltalor.purple.android.content.manager.database.ContentDatabase
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.PackageBundle
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.content.manager.database.StorageType
import com.raltalor.purple.android.content.manager.downloads.DownloadManager
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import mu.KLogging
import network.HttpInterceptor
import network.UserAgentInterceptor
import app.content.store.AllowMobileDownloadMigration
import app.content.store.BundleUrlMigration
import app.content.store.DownloadFailureCauseMigration
import app.content.store.DownloadStateResetMigration
import app.content.store.GroupKeyMigration
import app.content.store.PackageDownload
import app.content.store.PackageFailureCauseMigration
import app.content.store.PackageFileWithState
import app.content.store.verifyChecksum
import app.content.store.getContentCacheDir
import app.content.store.getVersionStorageDir
import app.content.store.getPackageStorageDir
import app.content.store.hasChecksum
import com.raltalor.purple.android.R
import io.reactivex.Completable
import kotlinx.coroutines.rx2.rxCompletable
import java.io.File
import java.io.IOException
import java.util.Collections
import okhttp3.OkHttpClient
import okhttp3.Protocol
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * The AndroidContentManager class is responsible for managing content packages, their storages and downloads.
 *
 * @property applicationContext The context used for accessing resources and files.
 * @property dispatcherProvider The provider for dispatchers used in coroutines.
 */
public class AndroidContentManager(
    val applicationContext: Context,
    val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider()
) : ContentManager, ContentPackageDownloadListener, WorkManagerProvider {

    /**
     * Lazily obtained [WorkManager] instance.
     */
    override val workManager: WorkManager by lazy { WorkManager.getInstance(applicationContext) }

    /**
     * [Mutex] used while running [initialize].
     */
    private val mutex = Mutex()

    /**
     * [SupervisorJob] for all coroutines, canceling any child coroutine won't cancel the whole job.
     */
    private val job = SupervisorJob()

    /**
     * [kotlinx.coroutines.CoroutineScope] based on [job] and [DispatcherProvider.default].
     */
    private val scope = job.withDispatcher(dispatcherProvider.default).namedScope("AndroidContentManager")

    /**
     * [kotlinx.coroutines.CoroutineDispatcher] for tasks interacting with persisted data via [ContentDatabase].
     */
    private val dispatcher = dispatcherProvider.newThreadPoolDispatcher("ContentManagerThread", 4)

    /**
     * [ContentDatabase] providing the DAOs.
     */
    private lateinit var contentDatabase: ContentDatabase

    /**
     * [PackageStore] internally used to add, check and retrieve [ContentPackage]s.
     */
    private lateinit var packageStore: PackageStore

    /**
     * [StorageManager] in charge of storage configurations.
     */
    private lateinit var storageManager: StorageManager

    /**
     * [DownloadManager] for handling [ContentPackage]s downloads.
     */
    private lateinit var downloadManager: DownloadManager

    /**
     * Internally used set of listeners.
     */
    private val contentManagerListeners: MutableSet<ContentManagerListener> =
        Collections.synchronizedSet(HashSet())

    /**
     * Internally used set of listeners.
     */
    private val downloadListeners: MutableSet<ContentPackageDownloadListener> =
        Collections.synchronizedSet(HashSet())

    /**
     * Internally used [PackageDownloadCallback].
     */
    val downloadCallback: PackageDownloadCallback = AndroidContentManagerDownloadCallback()

    /**
     * [OkHttpClient] for download requests and other network operations.
     */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
        .addInterceptor(
            UserAgentInterceptor.create(
                "PK Android",
                applicationContext.getString(R.string.app_version_name)
            )
        )
        .addNetworkInterceptor(HttpInterceptor())
        .build()

    /**
     * [MutableStateFlow] of [InitializationState] used while blocking operations until [initialize] has finished.
     */
    private var initializationState: MutableStateFlow<InitializationState> =
        MutableStateFlow(InitializationState.UNINITIALIZED)

    /**
     * Current [UrlProvider], can be null.
     */
    private var packageListener: UrlProvider? = null

    /**
     * Adds a [ContentPackageDownloadListener] to the set of download listeners.
     *
     * @param listener The [ContentPackageDownloadListener] to be added.
     */
    override fun addDownloadListener(listener: ContentPackageDownloadListener) {
        // Locks the same monitor as the notification loops, since a synchronizedSet uses itself as
        // the lock.
        synchronized(downloadListeners) { downloadListeners.add(listener) }
    }

    /**
     * Removes a [ContentPackageDownloadListener] from the set of download listeners.
     *
     * @param listener The [ContentPackageDownloadListener] to be removed.
     */
    override fun removeDownloadListener(listener: ContentPackageDownloadListener) {
        synchronized(downloadListeners) { downloadListeners.remove(listener) }
    }

    /**
     * Completes once [initialize] has finished.
     */
    public fun waitForInitialization(): Completable = rxCompletable { initializationState.waitForInit() }

    /**
     * The [ContentDatabase] holding the downloads; to be used after [waitForInitialization].
     */
    public fun downloadDatabase(): ContentDatabase = contentDatabase

    /**
     * Stops the download of the package [contentId], see [pauseDownload].
     */
    public fun cancelDownload(contentId: String): Completable = rxCompletable { pauseDownload(contentId) }

    /**
     * Adds a [ContentManagerListener] to the set of content manager listeners.
     *
     * @param listener The [ContentManagerListener] to be added.
     */
    override fun addContentManagerListener(listener: ContentManagerListener) {
        synchronized(contentManagerListeners) { contentManagerListeners.add(listener) }
    }

    /**
     * Moves the given content packages to the specified storage.
     *
     * @param contentPackages The list of [ContentPackage] to be moved.
     * @param toStorage The target [Storage] where the content packages will be moved to.
     * @return A [kotlinx.coroutines.flow.Flow] of [ContentManager.MoveProgress] indicating the progress of the move operation.
     */
    override suspend fun movePackages(
        contentPackages: List<ContentPackage>,
        toStorage: Storage
    ): Flow<ContentManager.MoveProgress> {
        return flow<ContentManager.MoveProgress> {
            initializationState.waitForInit()
            val storageDao = contentDatabase.storageDao()
            // Looks up the target storage by toStorage.id; requireNotNull throws
            // IllegalArgumentException when it is not in the database. The flow is cold, so
            // nothing here runs until the result is collected.
            val fromStorage = requireNotNull(storageDao.getStorage(toStorage.id))
            // Runs before the first progress value is emitted, so an unavailable target fails the
            // flow without moving anything.
            if (!storageManager.isStorageAvailable(fromStorage)) {
                throw IllegalStateException("toStorage is not available")
            }
            try {
                emit(ContentManager.MoveProgress(true, 0, contentPackages.size))
                contentPackages.forEachIndexed { index, contentPackage ->
                    logger.debug { "Moving package ${contentPackage.id} (${index + 1}/${contentPackages.size})" }
                    val oldStorage = requireNotNull(storageDao.getStorage(contentPackage.storageId))
                    val oldDir = oldStorage.getPackageStorageDir(contentPackage)
                    val newDir = fromStorage.getPackageStorageDir(contentPackage)
                    newDir.parentFile?.mkdirs()
                    // The marker sits next to the target directory, e.g. a target "/x/pkg" gets
                    // "/x/pkg.moving". It exists only while a copy is in progress.
                    val movingFlag = File(newDir.parent, "${newDir.name}.moving")
                    // An existing marker is accepted, so a move that was interrupted earlier can
                    // be repeated over the partial copy.
                    if (movingFlag.exists() || movingFlag.createNewFile()) {
                        // Overwrites files left by an earlier attempt. With the default error
                        // handler copyRecursively throws on failure, including a missing source
                        // directory. The catch below logs and rethrows that.
                        val copySuccess = oldDir.copyRecursively(newDir, true)
                        if (copySuccess) {
                            // The store is switched to the new storage before the marker is
                            // removed. If the marker cannot be deleted, the package already points
                            // at the new storage, and the old directory is kept.
                            packageStore.setStorageForPackage(contentPackage, fromStorage)
                            if (movingFlag.delete()) {
                                // Only reached after the marker is gone, so the old copy is never
                                // removed while a marker still flags the new one as incomplete. A
                                // false result is ignored.
                                oldDir.deleteRecursively()
                            } else {
                                throw IOException("Could not delete move marker")
                            }
                        } else {
                            throw IOException("Could not copy $oldDir to $newDir")
                        }
                    } else {
                        throw IOException("Could not create move marker")
                    }
                    // Emitted once per package after it is switched. For n packages the counts run
                    // 0, 1, ..., n. An empty list emits only (true, 0, 0).
                    emit(ContentManager.MoveProgress(true, index + 1, contentPackages.size))
                }
            } catch (e: Exception) {
                logger.error(e) { "Could not move packages to ${fromStorage.id}: ${e.message}" }
                throw e
            }
        }.flowOn(dispatcher)
    }

    /**
     * Updates the given package with the provided package bundles.
     * Unchanged files of the old version are taken over, afterwards the old version is deleted.
     *
     * @param contentPackage The new version of the content package to update.
     * @param packageBundles The list of package bundles associated with the update.
     * @throws IllegalStateException If there is no old version of the package or its storage, or if attempting to update to the same version.
     */
    override suspend fun updatePackage(
        contentPackage: ContentPackage,
        packageBundles: List<PackageBundle>
    ) {
        initializationState.waitForInit()
        logger.info { "updatePackage ${contentPackage.id}" }
        val contentId = contentPackage.id

        // currently installed version
        val oldVersion = packageStore.getContentPackage(contentId)
            ?: throw IllegalStateException("No old version found")

        // update to new
        if (oldVersion.version == contentPackage.version) {
            throw IllegalStateException("Cannot update to same version (old: ${oldVersion.version}, new: ${contentPackage.version})")
        }
        val storage = packageStore.getStorageForPackage(contentId)
            ?: throw IllegalStateException("No storage for old package found")
        // Registers the new version before any file is touched. If this throws, the old version
        // directory is left unchanged.
        packageStore.update(contentPackage, packageBundles, downloadCallback)

        val files = packageStore.getContentPackageFiles(contentPackage)

        // Both directories are resolved in the storage of the installed version, so reused files
        // never cross storages here.
        val oldDir = storage.getVersionStorageDir(contentId, oldVersion.version)
        val newDir = storage.getVersionStorageDir(contentId, contentPackage.version)

        // take over verified files of the old version
        for (packageFile in files) {
            val oldFile = File(oldDir, packageFile.path)
            // A file is taken over only if it exists with the expected size and a checksum is
            // known and matches. Files without a checksum are never reused and must be downloaded
            // again.
            if (oldFile.exists() && oldFile.length() == packageFile.size &&
                packageFile.hasChecksum() && packageFile.verifyChecksum(oldFile)
            ) {
                logger.trace { "Reusing ${packageFile.path} from old version" }
                val newFile = File(newDir, packageFile.path)
                if (!oldFile.moveTo(newFile)) {
                    logger.warn { "Could not move $oldFile to $newFile" }
                    // The file stays in the old directory, which is deleted below, and its state
                    // is not set to COMPLETE.
                    continue
                }
                packageStore.setPackageFileState(packageFile, FileState.COMPLETE)
            }
        }

        // Checks existence and size only, not checksums. An empty file list counts as complete.
        val isNewComplete = files.all {
            val newFile = File(newDir, it.path)
            newFile.exists() && newFile.length() == it.size
        }

        if (isNewComplete) {
            packageStore.setStateForContentVersion(contentPackage, PackageInstallState.COMPLETE)
        }
        // Runs whether or not the new version is complete, so files of the old version that were
        // not taken over are removed as well.
        oldDir.deleteRecursively()
    }

    /**
     * Starts a download for the given content package identified by its contentId.
     *
     * @param contentId The identifier of the package to download.
     * @param remoteUrlString The URL of the remote package to be downloaded.
     */
    override suspend fun startDownload(contentId: String, remoteUrlString: String) {
        withContext(dispatcherProvider.default) {
            initializationState.waitForInit()
            logger.debug { "startDownload $contentId" }
            downloadManager.startDownload(contentId, remoteUrlString)
        }
    }

    /**
     * Pauses the download for the package with the given content ID and waits until it has stopped.
     *
     * @param contentId The content ID of the package to pause.
     * @return A boolean value of true if the download was successfully paused, or false otherwise.
     */
    override suspend fun pauseDownload(contentId: String): Boolean {
        initializationState.waitForInit()
        logger.info { "pauseDownload $contentId" }
        // Only a successful pause waits for the downloader to stop. A false result returns at
        // once.
        val result = downloadManager.pauseDownload(contentId)
        if (result) {
            waitForDownloadStop(contentId)
        }
        return result
    }

    /**
     * Indexes a package immediately.
     *
     * @param contentId The package content id to be indexed.
     */
    override suspend fun indexPackageNow(contentId: String) {
        initializationState.waitForInit()
        // An unknown id returns silently without indexing.
        val contentPackage = packageStore.getContentPackage(contentId) ?: return
        logger.info { "indexPackageNow $contentId" }
        packageStore.indexPackage(contentPackage, downloadCallback)
    }

    /**
     * Adds a package to the specified storage.
     *
     * @param storageId The ID of the storage where the package should be added.
     * @param contentPackage The [ContentPackage] to be added.
     * @param packageBundles The list of [PackageBundle] associated with the package.
     * @return The [ContentPackage] that has been added to the storage.
     */
    override suspend fun addPackage(
        storageId: String,
        contentPackage: ContentPackage,
        packageBundles: List<PackageBundle>
    ): ContentPackage {
        initializationState.waitForInit()
        logger.trace { "addPackage ${contentPackage.id} to $storageId" }
        val storage = storageManager.findStorage(storageId)
            ?: throw IllegalStateException("No storage with id $storageId")
        packageStore.add(storage, contentPackage, packageBundles)
        // Returns the package as read back from the store, not the argument. Throws
        // IllegalStateException if the store does not return it after add.
        return checkNotNull(packageStore.getContentPackage(contentPackage.id))
    }

    /**
     * Removes a package with the given content ID and version.
     *
     * @param contentId The content ID of the package to remove.
     * @param contentPackageVersion The version of the content package to remove.
     */
    override suspend fun removePackage(contentId: String, contentPackageVersion: Int) {
        withContext(dispatcherProvider.default) {
            initializationState.waitForInit()
            try {
                val storage = packageStore.getStorageForPackage(contentId)
                // Without a storage for the package the version directory is skipped; the cache
                // directory and the store entry are still handled.
                storage?.getVersionStorageDir(contentId, contentPackageVersion)?.deleteRecursively()
                val filesDir = applicationContext.getContentCacheDir(contentId, contentPackageVersion)
                if (filesDir.exists() && filesDir.deleteRecursively().not()) {
                    logger.warn { "Could not delete content cache directory" }
                }
            } finally {
                // In finally so the version is removed from the store even if deleting files
                // throws.
                packageStore.removeVersion(contentId, contentPackageVersion)
            }
        }
    }

    /**
     * Retrieves all packages for a specified storage ID.
     *
     * @param storageId The ID of the storage to retrieve packages for.
     * @return A list of [ContentPackage]s for the specified storage ID.
     */
    override suspend fun getPackagesForStorage(storageId: String): List<ContentPackage> {
        initializationState.waitForInit()
        return contentDatabase.packageDao().getPackagesForStorage(storageId)
    }

    /**
     * Finds a package by its partial identifier.
     *
     * @param partialId The partial identifier of the package.
     * @return The [ContentPackage] with the specified partial identifier, or null if not found.
     */
    override suspend fun findPackageByPartialId(partialId: String): ContentPackage? {
        initializationState.waitForInit()
        return contentDatabase.packageDao().findByPartialId(partialId = partialId)
    }

    /**
     * Retrieves all available storages.
     *
     * @return A list of available storages.
     */
    override suspend fun getAvailableStorages(): List<Storage> {
        return withContext(dispatcherProvider.default) {
            initializationState.waitForInit()
            storageManager.getAvailableStorages()
        }
    }

    /**
     * Retrieves a storage by its identifier.
     *
     * @param storageId The identifier of the storage to retrieve.
     * @return The [Storage] with the specified identifier, or null if not found.
     */
    override suspend fun getStorage(storageId: String): Storage? {
        initializationState.waitForInit()
        return storageManager.getStorage(storageId)
    }

    override suspend fun getInternalStorage(): Storage {
        // Throws NoSuchElementException when no storage has type INTERNAL.
        return getStorages().first { it.type == StorageType.INTERNAL }
    }

    /**
     * Retrieves all storages.
     *
     * @return A list of all storages.
     */
    override suspend fun getStorages(): List<Storage> {
        initializationState.waitForInit()
        return storageManager.getStorages()
    }

    /**
     * Checks if a given storage is available.
     *
     * @param storage The [Storage] to check for availability.
     * @return `true` if the storage is available, `false` otherwise.
     */
    override suspend fun isStorageAvailable(storage: Storage): Boolean {
        initializationState.waitForInit()
        return storageManager.isStorageAvailable(storage)
    }

    /**
     * Retrieves a content provider for the specified package.
     *
     * @param contentId The identifier of the package to get the content provider for.
     * @return A [ContentProvider] for the specified package.
     */
    override fun getContentProviderForPackage(contentId: String): ContentProvider {
        return DefaultContentProvider(
            this,
            {
                // The waits run when the provider asks for its downloader or database, not here. A
                // provider can therefore be created before initialization finishes.
                initializationState.waitForInit()
                downloadManager.getContentPackageDownloader(contentId)
            },
            {
                initializationState.waitForInit()
                contentDatabase
            },
            contentId
        )
    }

    /**
     * Retrieves a flow of package changes from the [PackageStore].
     *
     * @return A flow of package events, which can be used to observe changes to packages in the [PackageStore].
     */
    override fun getPackageChanges(): Flow<ContentPackageEvent> {
        return flow {
            // Waits before reading packageStore, which is lateinit and would throw
            // UninitializedPropertyAccessException if read earlier.
            initializationState.waitForInit()
            emitAll(packageStore.packageEventFlow)
        }
    }

    /**
     * Retrieves the state of a specific package version.
     *
     * @param contentId The identifier of the package to retrieve the state for.
     * @param contentPackageVersion The version of the package to retrieve the state for.
     * @return The [ContentPackageState] for the specified package version.
     */
    override suspend fun getPackageState(
        contentId: String,
        contentPackageVersion: Int
    ): ContentPackageState {
        initializationState.waitForInit()
        return packageStore.getStateForContentVersion(contentId, contentPackageVersion)
    }

    /**
     * Retrieves a [ContentPackage] by its content id.
     *
     * @param contentId The identifier of the package to retrieve.
     * @return The [ContentPackage] with the specified identifier, or null if not found.
     */
    override suspend fun getPackage(contentId: String): ContentPackage? {
        initializationState.waitForInit()
        return contentDatabase.packageDao().getPackage(contentId = contentId)
    }

    /**
     * Updates the download timestamp for a specific package.
     *
     * @param contentId The identifier of the package to update.
     */
    override suspend fun updateDownloadTimestamp(contentId: String) {
        initializationState.waitForInit()
        // Wall-clock milliseconds since the epoch.
        val time = System.currentTimeMillis()
        packageStore.updateDownloadTimestamp(contentId, time)
    }

    /**
     * Callback invoked when a package download is started.
     *
     * @param contentPackageDownloader The downloader used for the download.
     * @param contentPackage The ContentPackage being downloaded.
     */
    override fun onPackageDownloadStarted(
        contentPackageDownloader: ContentPackageDownloader,
        contentPackage: ContentPackage
    ) {
        // Runs the interface default before forwarding to registered listeners.
        super.onPackageDownloadStarted(contentPackageDownloader, contentPackage)
        // Iterating a synchronizedSet needs its own lock held. Listeners are called under that
        // lock, so add or remove from other threads blocks until all are notified. Doing so from
        // inside a callback on the same thread changes the set during iteration and throws
        // ConcurrentModificationException.
        synchronized(downloadListeners) {
            for (downloadListener in downloadListeners) {
                downloadListener.onPackageDownloadStarted(contentPackageDownloader, contentPackage)
            }
        }
    }

    /**
     * When a package download notifies a progress, this method is invoked.
     *
     * @param bytesPerSecond          download speed in bytes per second.
     * @param percentage              current download progress.
     * @param remainingSeconds        estimated remaining download time in seconds.
     */
    override fun onDownloadProgress(
        contentPackage: ContentPackage,
        percentage: Int,
        bytesPerSecond: Long,
        remainingSeconds: Long
    ) {
        synchronized(downloadListeners) {
            for (downloadListener in downloadListeners) {
                downloadListener.onDownloadProgress(
                    contentPackage,
                    percentage,
                    bytesPerSecond,
                    remainingSeconds
                )
            }
        }
    }

    /**
     * Callback invoked when a package download is finished.
     *
     * @param contentPackageDownloader The downloader used for the download.
     * @param contentPackage The ContentPackage downloaded.
     */
    override fun onPackageDownloadFinished(
        contentPackageDownloader: ContentPackageDownloader,
        contentPackage: ContentPackage
    ) {
        super.onPackageDownloadFinished(contentPackageDownloader, contentPackage)
        synchronized(downloadListeners) {
            for (downloadListener in downloadListeners) {
                downloadListener.onPackageDownloadFinished(contentPackageDownloader, contentPackage)
            }
        }
    }

    /**
     * Callback invoked when a package download fails.
     *
     * @param contentPackageDownloader The downloader used for the download.
     * @param contentPackage The ContentPackage being downloaded.
     * @param throwable The cause of the download failure.
     */
    override fun onPackageDownloadFailed(
        contentPackageDownloader: ContentPackageDownloader,
        contentPackage: ContentPackage,
        throwable: Throwable
    ) {
        super.onPackageDownloadFailed(contentPackageDownloader, contentPackage, throwable)
        synchronized(downloadListeners) {
            for (downloadListener in downloadListeners) {
                downloadListener.onPackageDownloadFailed(
                    contentPackageDownloader,
                    contentPackage,
                    throwable
                )
            }
        }
    }

    /**
     * Initializes the content manager and all of its components.
     * This method initializes the cache, database, storage manager, package store,
     * connectivity service and download manager.
     */
    public suspend fun initialize() {
        withContext(dispatcher) {
            val cache = XarCache(this@AndroidContentManager, okHttpClient)
            val database = Room.databaseBuilder(
                applicationContext, ContentDatabase::class.java, "content.db"
            )
                .addMigrations(AllowMobileDownloadMigration)
                .addMigrations(DownloadFailureCauseMigration)
                .addMigrations(BundleUrlMigration)
                .addMigrations(PackageFailureCauseMigration)
                .addMigrations(DownloadStateResetMigration)
                .addMigrations(GroupKeyMigration)
                .build()
            val storageEnumerator = AndroidStorageEnumerator(applicationContext)
            val storageManager =
                AndroidStorageManager(applicationContext, database, storageEnumerator, dispatcherProvider)
            val packageStore = PackageStore(storageManager, database, dispatcherProvider, cache)
            val connectivityService = ConnectivityServiceImpl(applicationContext)
            val downloadManager = DownloadManager(
                applicationContext,
                this@AndroidContentManager,
                database,
                connectivityService,
                cache,
                dispatcherProvider = dispatcherProvider
            )
            // Only the shared initialize below assigns the fields, so both entry points go through
            // the same mutex-guarded state change.
            initialize(database, storageManager, packageStore, downloadManager)
        }
    }

    public suspend fun initialize(
        contentDatabase: ContentDatabase,
        storageManager: StorageManager,
        packageStore: PackageStore,
        downloadManager: DownloadManager
    ) {
        // Guarded by mutex; every method that calls waitForInit suspends until this block has run.
        initializationState.initialize(mutex) {
            this.storageManager = storageManager
            this.packageStore = packageStore
            this.contentDatabase = contentDatabase
            this.downloadManager = downloadManager
            storageManager.initialize()
            packageStore.initialize()
            // Reads packageStore, so the fields must be assigned before this call. The
            // subscription starts before downloadManager.initialize().
            listenForPackageChanges()
            downloadManager.initialize()
        }
    }

    /**
     * Starts listening for package events.
     * This method subscribes to the package store's event flow and notifies the listeners about state changes.
     */
    private fun listenForPackageChanges() {
        // An exception upstream of catch, including one thrown by a listener in onEach, is logged
        // and ends the collection. After that no further state changes reach the listeners.
        packageStore.packageEventFlow
            .filterIsInstance<ContentPackageEvent.PackageChangedEvent>()
            .onEach {
                // Only PackageChangedEvent reaches listeners, always with extra = null.
                notifyPackageStateChanged(it.contentPackage, it.oldState, it.newState, null)
            }
            .catch { logger.error(it) { "Error while listening for package changes" } }
            .launchIn(scope)
    }

    private fun notifyPackageStateChanged(
        contentPackage: ContentPackage,
        oldState: ContentPackageState,
        newState: ContentPackageState,
        extra: Any?
    ) {
        // Listeners are called while the set is locked, with the same rules as the download
        // listener loops.
        synchronized(contentManagerListeners) {
            for (listener in contentManagerListeners) {
                listener.onContentPackageStateChanged(
                    contentPackage,
                    oldState,
                    newState,
                    extra
                )
            }
        }
    }

    /**
     * Returns false instead of throwing. Exceptions are logged.
     */
    private fun File.moveTo(targetFile: File): Boolean {
        try {
            // Ensure that the target directory exists, if not create it
            targetFile.parentFile?.let {
                // A missing parent that cannot be created fails the move before any file is
                // touched.
                if (it.exists().not() && it.mkdirs().not()) return false
            }
            // renameTo is attempted first. It fails, for example, across file systems, and then
            // the copy path is used.
            return when {
                // First try with renameTo
                renameTo(targetFile) -> true

                // if this does not work, copy the file and delete old content
                copyRecursively(targetFile, overwrite = true) -> {
                    // The delete result is ignored, so true is returned even if the source could
                    // not be removed.
                    deleteRecursively()
                    true
                }

                else -> false
            }
        } catch (e: Exception) {
            logger.error(e) { "moveTo failed for $this to $targetFile" }
        }
        return false
    }

    /**
     * Returns as soon as isDownloading emits false.
     */
    private suspend fun waitForDownloadStop(contentId: String) {
        // suspends until the downloader no longer reports a running download
        getContentPackageDownloader(contentId).isDownloading.first { !it }
    }

    override suspend fun getPackageStateForVersion(contentId: String, contentVersion: Int): ContentPackageState {
        return getPackageState(contentId, contentVersion)
    }

    override suspend fun getPackageIds(): List<String> {
        initializationState.waitForInit()
        return contentDatabase.packageDao().getPackageIds()
    }

    override suspend fun getPackages(): List<ContentPackage> {
        initializationState.waitForInit()
        return contentDatabase.packageDao().getPackages()
    }

    override suspend fun getCompletePackagesForStorage(storageId: String): List<ContentPackage> {
        initializationState.waitForInit()
        return contentDatabase.packageDao().getPackagesForStorageWithState(
            storageId,
            PackageInstallState.COMPLETE
        )
    }

    override suspend fun getDownloads(): List<PackageDownload> {
        initializationState.waitForInit()
        return contentDatabase.downloadDao().getDownloads()
    }

    override suspend fun getContentPackageFilesWithState(
        contentPackageId: String,
        version: Int
    ): List<PackageFileWithState> {
        initializationState.waitForInit()
        return packageStore.getContentPackageFilesWithState(contentPackageId, version)
    }

    public suspend fun packageStore(): PackageStore {
        initializationState.waitForInit()
        return packageStore
    }

    override fun setPackageListener(urlProvider: UrlProvider?) {
        this.packageListener = urlProvider
    }

    override fun getPackageListener(): UrlProvider? {
        return packageListener
    }

    /**
     * Does not wait for initialization. storageManager is lateinit, so calling this before
     * initialize has assigned it throws UninitializedPropertyAccessException.
     */
    override fun getStorageChanges(): SharedFlow<StorageManager.StorageEvent> {
        return storageManager.storageEvents
    }

    override suspend fun getContentPackageDownloader(contentId: String): ContentPackageDownloader {
        initializationState.waitForInit()
        return downloadManager.getContentPackageDownloader(contentId)
    }

    /**
     * [PackageDownloadCallback] answering the sizes of the files listed in the package archives.
     */
    private inner class AndroidContentManagerDownloadCallback : PackageDownloadCallback {
        /**
         * A missing entry yields 0. toInt keeps the low 32 bits, so sizes above Int.MAX_VALUE
         * wrap, e.g. 3,000,000,000 becomes -1,294,967,296.
         */
        override fun getFileSize(fileName: String): Int = (downloadManager.xarCache.findEntry(fileName)?.size ?: 0L).toInt()

        /**
         * Only checks the cache entry, not the file on disk.
         */
        override fun hasFile(fileName: String): Boolean = downloadManager.xarCache.findEntry(fileName) != null
    }

    public companion object : KLogging() {
        private var instance: AndroidContentManager? = null

        /**
         * An instance is reused only if it belongs to the identical application context. Otherwise
         * a new one replaces it. A returned instance is not initialized by this call; initialize
         * must be called before the waiting methods can proceed.
         */
        @Synchronized
        public fun getInstance(appContext: Context): AndroidContentManager {
            // one content manager per application (tests run one application after the other in a process)
            return instance?.takeIf { it.applicationContext === appContext.applicationContext }
                ?: AndroidContentManager(appContext.applicationContext).also {
                    instance = it
                }
        }
    }
}
