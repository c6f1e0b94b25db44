/*
 * Keeps the list of storage volumes present on the device in step with the storage table of the
 * ContentDatabase, and turns system media broadcasts into StorageEvents. initialize must run
 * first. On the IO dispatcher it takes the volumes from the storageEnumerator, creates their
 * directories and writes each to the database. Only then does it register the MediaMountReceiver
 * and start collecting its events in a background scope. An ejection removes matching external
 * volumes from storages and emits Removed; a mount re-enumerates and emits Added for ids not seen
 * before.
 */
package com.raltalor.purple.android.content.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import androidx.core.content.ContextCompat
import com.raltalor.purple.android.content.manager.api.StorageManager
import com.raltalor.purple.android.content.manager.api.StorageManager.StorageEvent
import com.raltalor.purple.android.content.manager.database.ContentDatabase
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.content.manager.database.StorageType
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * [StorageManager] for the storage volumes of the device: the storages found by the [storageEnumerator]
 * are recorded in the [ContentDatabase]; mounting and ejecting media are reported as [StorageEvent]s.
 */
class AndroidStorageManager(
    private val context: Context,
    private val contentDatabase: ContentDatabase,
    private val storageEnumerator: AndroidStorageEnumerator,
    private val dispatcherProvider: DispatcherProvider,
) : StorageManager {

    /**
     * Content of the `info.json` file identifying a storage.
     */
    class StorageInfo(val uuid: String = UUID.randomUUID().toString())

    /**
     * The storages currently present on the device.
     */
    @Volatile
    var storages: List<Storage> = emptyList()
        /**
         * The list is replaced as a whole and marked volatile, so readers on other threads see
         * either the old or the new list.
         */
        private set

    private val storageDao by lazy { contentDatabase.storageDao() }

    /**
     * There is no replay, so an event emitted with no subscriber is dropped; up to 16 events are
     * buffered for slow subscribers before emit suspends.
     */
    private val mutableStorageEvents = MutableSharedFlow<StorageEvent>(extraBufferCapacity = 16)

    override val storageEvents: SharedFlow<StorageEvent> = mutableStorageEvents.asSharedFlow()

    private val mediaMountReceiver: MediaMountReceiver by lazy(AndroidStorageManagerMediaMountReceiverClosure2)

    /**
     * SupervisorJob keeps a failure in one child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcherProvider.default)

    override suspend fun initialize() {
        withContext(dispatcherProvider.io) {
            logger.info(AndroidStorageManagerInitializeClosure2x1)
            // Enumeration comes before registering the receiver, so the event handling below
            // starts from a filled storages list.
            initializeStorages()
            listenForStorageChanges()
            logger.info(AndroidStorageManagerInitializeClosure2x2)
        }
    }

    private suspend fun initializeStorages() {
        storages = storageEnumerator.getStorages()
        for (storage in storages) {
            // A storage whose directory or database write fails is logged and skipped, and the
            // rest are still processed; it stays in storages either way, since the list was
            // assigned before the loop.
            try {
                File(storage.directory).mkdirs()
                storageDao.add(storage)
            } catch (e: Exception) {
                logger.error(e, AndroidStorageManagerInitializeStoragesClosure1x1(storage))
            }
        }
    }

    private fun listenForStorageChanges() {
        mediaMountReceiver.register(context)
        mediaMountReceiver.events
            .transform { event ->
                when (event) {
                    is MediaMountReceiver.MediaEvent.Ejected -> {
                        logger.info(AndroidStorageManagerListenForStorageChangesClosure1x1(event))
                        // Any action other than mounted arrives as Ejected. Matching is by path
                        // prefix, so an event for /storage/X removes an external storage whose
                        // directory is /storage/X/data.
                        val removed = storages.filter { it.type == StorageType.EXTERNAL && it.directory.startsWith(event.path) }
                        storages = storages - removed.toSet()
                        for (storage in removed) {
                            logger.info(AndroidStorageManagerListenForStorageChangesClosure1x2(storage))
                            emit(StorageEvent.Removed(storage))
                        }
                    }

                    is MediaMountReceiver.MediaEvent.Mounted -> {
                        logger.info(AndroidStorageManagerListenForStorageChangesClosure1x3(event))
                        // Ids are taken before initializeStorages replaces the list, so only newly
                        // enumerated ids are reported as Added. Storages that vanished from the
                        // enumeration are not reported as Removed here.
                        val known = storages.map { it.id }.toSet()
                        initializeStorages()
                        for (storage in storages.filter { it.id !in known }) {
                            emit(StorageEvent.Added(storage))
                        }
                    }
                }
            }
            .onEach {
                logger.debug(AndroidStorageManagerListenForStorageChangesClosure2x1(it))
                mutableStorageEvents.emit(it)
            }
            .catch(AndroidStorageManagerListenForStorageChangesClosure3())
            .launchIn(scope)
    }

    override suspend fun getStorages(): List<Storage> = storageDao.getStorages()

    override suspend fun getStorage(id: String): Storage? = storageDao.getStorage(id)

    override suspend fun getAvailableStorages(): List<Storage> =
        getStorages().filter(AndroidStorageManagerGetAvailableStoragesClosure2(this)).filter { isStorageAvailable(it) }

    /**
     * Checks the in-memory list of present storages first and falls back to the database row.
     */
    override suspend fun findStorage(id: String): Storage? = storages.firstOrNull { it.id == id } ?: getStorage(id)

    override suspend fun isStorageAvailable(storage: Storage): Boolean {
        val directory = File(storage.directory)
        // An external volume must report MEDIA_MOUNTED; after that, any storage's directory must
        // exist and be writable.
        if (storage.type == StorageType.EXTERNAL &&
            Environment.getExternalStorageState(directory) != Environment.MEDIA_MOUNTED
        ) {
            return false
        }
        return directory.isDirectory && directory.canWrite()
    }

    /**
     * Reads the legacy `packages.json` of the [storage], returning its text or `null` if there is none.
     */
    override suspend fun readPackageJson(storage: Storage): Any? = withContext(dispatcherProvider.io) {
        // Returns null when the file is missing or is not a regular file.
        File(storage.directory, "packages.json").takeIf { it.isFile }?.readText()
    }

    /**
     * Receives the system's media broadcasts and reports them as [MediaEvent]s.
     */
    class MediaMountReceiver : BroadcastReceiver() {

        sealed class MediaEvent {
            abstract val path: String

            data class Mounted(override val path: String) : MediaEvent()

            data class Ejected(override val path: String) : MediaEvent()
        }

        private val mutableEvents = MutableSharedFlow<MediaEvent>(extraBufferCapacity = 16)

        val events: SharedFlow<MediaEvent> = mutableEvents.asSharedFlow()

        fun register(context: Context) {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_MEDIA_MOUNTED)
                addAction(Intent.ACTION_MEDIA_EJECT)
                addAction(Intent.ACTION_MEDIA_UNMOUNTED)
                addAction(Intent.ACTION_MEDIA_REMOVED)
                // Media intents carry a file: data URI, and a filter without a data scheme would
                // not match them.
                addDataScheme("file")
            }
            // Exported so that the system's media broadcasts can reach the receiver.
            ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_EXPORTED)
        }

        override fun onReceive(context: Context, intent: Intent?) {
            logger.debug(AndroidStorageManagerMediaMountReceiverOnReceiveClosure(intent))
            // Intents without a data path are ignored.
            val path = intent?.data?.path ?: return
            val event = when (intent.action) {
                Intent.ACTION_MEDIA_MOUNTED -> MediaEvent.Mounted(path)
                else -> MediaEvent.Ejected(path)
            }
            // tryEmit never suspends inside onReceive; when the 16-slot buffer is full, the event
            // is lost.
            mutableEvents.tryEmit(event)
        }
    }

    companion object : KLogging()
}
