/*
 * Downloads one package version file by file from its bundles' archives and keeps the database in
 * step. start runs a closure on the IO dispatcher and then enqueues unique work for the package.
 * download marks the record DOWNLOADING, copies each file not yet COMPLETE (highest priority
 * first) through downloadPackageFile, and recomputes the stored percentage after each file.
 * downloadFile fetches a single file by path on demand. All file writes share one mutex, and
 * isDownloading is true only while download runs.
 */
package com.raltalor.purple.android.content.manager.downloads

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.workDataOf
import app.content.store.PackageDownload
import app.content.store.PackageFileWithState
import app.content.store.getVersionStorageDir
import app.content.store.hasChecksum
import app.content.store.toPackageFile
import app.content.store.verifyChecksum
import com.raltalor.purple.android.content.DownloadState
import com.raltalor.purple.android.content.FileState
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException
import com.raltalor.purple.android.content.PackageInstallState
import com.raltalor.purple.android.content.manager.AndroidContentManager
import com.raltalor.purple.android.content.manager.PackageStore
import com.raltalor.purple.android.content.manager.ProgressInputStream
import com.raltalor.purple.android.content.manager.ProgressTracker
import com.raltalor.purple.android.content.manager.XarCache
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloader
import com.raltalor.purple.android.content.manager.database.ContentDatabase
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.retry
import com.raltalor.purple.android.content.manager.toBundleFileName
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * Downloads the files of one [contentPackage] from its pkar (xar) bundles into the package's storage directory,
 * tracking file states, progress and download state in the content database through the [PackageStore].
 */
class ContentPackageDownloaderImpl(
    val contentPackage: ContentPackage,
    private val androidContentManager: AndroidContentManager,
    private val contentDatabase: ContentDatabase,
    private val xarCache: XarCache,
    private val workManagerBridge: WorkManagerBridge,
    private val dispatcherProvider: DispatcherProvider,
) : ContentPackageDownloader {

    /**
     * Backs isDownloading; it is set true on entry to download and reset in that method's finally
     * block, so it also resets after a failure or a cancellation.
     */
    private val downloading = MutableStateFlow(false)

    override val isDownloading: Flow<Boolean>
        get() = downloading

    /** Serializes the writing of files. */
    private val fileMutex = Mutex()

    /**
     * Fetched from the content manager on every call rather than kept in a field.
     */
    suspend fun packageStore(): PackageStore = androidContentManager.packageStore()

    /**
     * Creates the download record of the package (or takes the existing one up again); the [DownloadWorker] indexes
     * the package if needed and downloads it.
     */
    suspend fun prepareDownload() {
        // A paused or failed download keeps its row; copying it clears paused and failureCause and
        // keeps every other field, such as progress and state.
        val download = downloadDao().getDownload(contentPackage.id, contentPackage.version)
        downloadDao().add(download?.copy(paused = false, failureCause = null) ?: PackageDownload(contentPackage.id, contentPackage.version))
    }

    /**
     * Prepares the download and hands it to a [DownloadWorker].
     */
    suspend fun start() {
        // Runs ContentPackageDownloaderImplStartClosure4 on the IO dispatcher; any exception is
        // logged and rethrown, so enqueue is reached only on success.
        try {
            withContext(dispatcherProvider.io, ContentPackageDownloaderImplStartClosure4(this))
        } catch (e: Exception) {
            logger.error(e, ContentPackageDownloaderImplStartClosure5(e))
            throw e
        }
        enqueue()
    }

    /**
     * The work name holds only the package id and the input data only the id, not the version. The
     * KEEP policy asks to keep unfinished work of the same name instead of this request, so a
     * repeated start does not queue a second worker for the package.
     */
    internal suspend fun enqueue() {
        val request = OneTimeWorkRequestBuilder<DownloadWorker>()
            .setInputData(workDataOf("contentId" to contentPackage.id))
            .addTag("download")
            .build()
        workManagerBridge.enqueueUniqueWork(DownloadManager.workName(contentPackage.id), ExistingWorkPolicy.KEEP, request)
    }

    /**
     * Does nothing when no record exists, so pausing never creates a download row.
     */
    internal suspend fun setPaused(paused: Boolean) {
        val download = downloadDao().getDownload(contentPackage.id, contentPackage.version) ?: return
        downloadDao().add(download.copy(paused = paused))
    }

    override suspend fun download(): Unit = withContext(dispatcherProvider.io) {
        downloading.value = true
        try {
            val packageStore = packageStore()
            // A first run creates the record and later runs unpause it; the listener call and the
            // DOWNLOADING state happen before any bytes are read.
            if (downloadDao().getDownload(contentPackage.id, contentPackage.version) == null) {
                downloadDao().add(PackageDownload(contentPackage.id, contentPackage.version))
            } else {
                setPaused(false)
            }
            androidContentManager.onPackageDownloadStarted(this@ContentPackageDownloaderImpl, contentPackage)
            packageStore.setDownloadState(contentPackage, DownloadState.DOWNLOADING)

            // Files already COMPLETE are skipped, so a resumed download fetches only the rest;
            // higher priority values come first.
            val missingFiles = packageStore.getContentPackageFilesWithState(contentPackage)
                .filter { it.state != FileState.COMPLETE }
                .sortedByDescending { it.priority }
            // The tracker's total is the byte count of the missing files, at least 1, so that
            // nothing left to fetch still gives a non-zero total: 0 missing bytes become 1.
            val tracker = ProgressTracker(
                missingFiles.sumOf { it.size }.coerceAtLeast(1L),
                object : ProgressTracker.ProgressListener {
                    override fun onProgress(percentage: Int, bytesPerSecond: Long, remainingSeconds: Long) {
                        androidContentManager.onDownloadProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds)
                    }
                },
            )
            // Each file runs inside retry(times = 3); whatever it finally throws ends the loop and
            // reaches the catch below. The percentage is stored after every file, so an
            // interrupted download keeps an up-to-date figure.
            for (file in missingFiles) {
                retry(times = 3) { downloadPackageFile(file, tracker) }
                updateDownloadProgress()
            }
            // Completion is announced only when every file of the package, not just those fetched
            // here, is COMPLETE.
            if (updateDownloadProgressAndState()) {
                androidContentManager.onPackageDownloadFinished(this@ContentPackageDownloaderImpl, contentPackage)
            }
        } catch (e: Exception) {
            // Cancellation leaves the stored state as it was; every other error marks the download
            // FAILED. Both are rethrown.
            if (e !is kotlinx.coroutines.CancellationException) {
                packageStore().setDownloadState(contentPackage, DownloadState.FAILED)
            }
            throw e
        } finally {
            downloading.value = false
        }
    }

    /**
     * Throws FileNotFoundException when the version has no file at this path. No tracker is
     * passed, so no progress callbacks fire, and the package becomes COMPLETE only if this was its
     * last missing file.
     */
    override suspend fun downloadFile(fileName: String): Unit = withContext(dispatcherProvider.io) {
        val packageStore = packageStore()
        val file = packageStore.getPackageFileWithState(contentPackage.id, contentPackage.version, fileName).firstOrNull()
            ?: throw FileNotFoundException("No file '$fileName' in package ${contentPackage.id}")
        // A file recorded COMPLETE whose target exists returns at once; one recorded COMPLETE but
        // missing on disk is fetched again.
        if (file.state == FileState.COMPLETE && targetFile(file.path).exists()) return@withContext
        retry(times = 3) { downloadPackageFile(file, null) }
        updateDownloadProgressAndState()
    }

    /**
     * Reads the file's entry from its bundle's archive into the package directory, checks it and marks it complete.
     */
    private suspend fun downloadPackageFile(file: PackageFileWithState, tracker: ProgressTracker?): Unit = fileMutex.withLock {
        val packageStore = packageStore()
        val target = targetFile(file.path)
        // The same check is repeated under the lock, for calls that arrive without going through
        // the check in downloadFile.
        if (file.state == FileState.COMPLETE && target.exists()) return@withLock
        val bundle = packageStore.getPackageBundle(file.bundleId)
            ?: throw IllegalStateException("No bundle ${file.bundleId} for ${file.path}")
        // Each non-directory archive entry is mapped to its bundle file name and compared with the
        // stored path; if no entry matches, FileNotFoundException is thrown.
        val entry = xarCache.getOrCreateXarSource(bundle).entries
            .firstOrNull { !it.isDirectory && it.toBundleFileName(bundle.id) == file.path }
            ?: throw FileNotFoundException("No entry for '${file.path}' in ${bundle.fileName}")

        // The directory is created if needed, and free space is checked against the entry's full
        // size before anything is written. A file that cannot fit fails at once with
        // NotEnoughFreeSpaceException instead of leaving a partly written file.
        val directory = checkNotNull(target.parentFile)
        if (!directory.exists() && !directory.mkdirs()) throw IOException("Could not create $directory")
        if (directory.usableSpace < entry.size) throw NotEnoughFreeSpaceException(entry.size, directory.usableSpace)

        packageStore.setStateForPackageFile(file.bundleId, file.path, FileState.DOWNLOADING)
        // Bytes go first to '<name>.part' next to the target, so the target receives only a copy
        // that passed the checksum test when the file has a checksum.
        val partFile = File(directory, "${target.name}.part")
        try {
            // With a tracker, reading through ProgressInputStream reports the bytes read to it;
            // downloadFile passes none.
            val input = if (tracker != null) ProgressInputStream(entry.inputStream, tracker) else entry.inputStream
            input.use { source -> partFile.outputStream().use { source.copyTo(it) } }
            val packageFile = file.toPackageFile()
            if (packageFile.hasChecksum() && !packageFile.verifyChecksum(partFile)) {
                throw IOException("Checksum mismatch for ${file.path}")
            }
            // If renameTo returns false, the part file is copied over the target instead.
            if (!partFile.renameTo(target)) {
                partFile.copyTo(target, overwrite = true)
            }
        } catch (e: Exception) {
            // Any failure, including a checksum mismatch, marks the file INCOMPLETE before
            // rethrowing, so the next download picks it up again.
            packageStore.setStateForPackageFile(file.bundleId, file.path, FileState.INCOMPLETE)
            throw e
        } finally {
            // Runs on success too; after a successful rename no part file is left, and the delete
            // simply finds nothing.
            partFile.delete()
        }
        packageStore.setStateForPackageFile(file.bundleId, file.path, FileState.COMPLETE)
    }

    /**
     * Resolves the path under the version's directory in the storage recorded for the package;
     * throws IllegalStateException when the package has no storage.
     */
    private suspend fun targetFile(path: String): File {
        val storage = packageStore().getStorageForPackage(contentPackage.id)
            ?: throw IllegalStateException("No storage for package ${contentPackage.id}")
        return File(storage.getVersionStorageDir(contentPackage.id, contentPackage.version), path)
    }

    /**
     * Stores the share of the completed bytes as the download progress.
     */
    private suspend fun updateDownloadProgress(): Int {
        val files = packageStore().getContentPackageFilesWithState(contentPackage)
        val totalExpectedSize = files.mapNotNull(ContentPackageDownloaderImplUpdateDownloadProgressTotalExpectedSizeClosure).sum()
        val completedSize = files.filter { it.state == FileState.COMPLETE }
            .mapNotNull(ContentPackageDownloaderImplUpdateDownloadProgressCompletedSizeClosure).sum()
        // Files for which a size closure yields null are left out of its sum. Example: sizes of
        // 300 and 700 bytes with only the 300-byte file COMPLETE give 300 * 100 / 1000 = 30. With
        // no counted size the result is 100.
        val progress = if (totalExpectedSize > 0) (completedSize * 100 / totalExpectedSize).toInt() else 100
        logger.debug(ContentPackageDownloaderImplUpdateDownloadProgressClosure2(this, progress))
        // The progress is written only when a download record exists, so fetching single files
        // without a record creates no row.
        if (downloadDao().getDownload(contentPackage.id, contentPackage.version) != null) {
            packageStore().setDownloadProgress(contentPackage, progress)
        }
        return progress
    }

    /**
     * Updates the progress and, once every file is complete, marks the download and the package complete.
     *
     * @return `true` if the package is complete
     */
    private suspend fun updateDownloadProgressAndState(): Boolean {
        updateDownloadProgress()
        val packageStore = packageStore()
        // all is true for an empty list, so a version with no files counts as complete.
        val complete = packageStore.getContentPackageFilesWithState(contentPackage).all { it.state == FileState.COMPLETE }
        logger.debug(ContentPackageDownloaderImplUpdateDownloadProgressAndStateClosure2(this, complete))
        if (complete) {
            if (downloadDao().getDownload(contentPackage.id, contentPackage.version) != null) {
                packageStore.setDownloadState(contentPackage, DownloadState.COMPLETE)
            }
            // The install state becomes COMPLETE even without a download record, for example after
            // every file arrived through downloadFile.
            packageStore.setStateForContentVersion(contentPackage, PackageInstallState.COMPLETE)
        }
        return complete
    }

    private fun downloadDao() = contentDatabase.downloadDao()

    companion object : KLogging()
}
