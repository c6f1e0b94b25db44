package com.raltalor.purple.android.content.manager.downloads

import android.content.Context
import androidx.work.WorkQuery
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.content.DownloadState
import com.raltalor.purple.android.content.PackageInstallState
import com.raltalor.purple.android.content.manager.AndroidContentManager
import com.raltalor.purple.android.content.manager.XarCache
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloader
import com.raltalor.purple.android.content.manager.database.ContentDatabase
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * Starts and pauses the downloads of content packages; each download runs as a [DownloadWorker]
 * using the [ContentPackageDownloaderImpl] of its package.
 */
class DownloadManager(
    private val context: Context,
    private val androidContentManager: AndroidContentManager,
    private val contentDatabase: ContentDatabase,
    private val connectivityService: ConnectivityService,
    val xarCache: XarCache,
    private val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
) {
    private val workManagerBridge: WorkManagerBridge = DefaultWorkManagerAdapter(androidContentManager)

    private val downloadersMutex = Mutex()
    private val downloaders = mutableMapOf<String, ContentPackageDownloaderImpl>()

    /**
     * Resumes the downloads that were running or queued when the app stopped.
     */
    suspend fun initialize() = withContext(dispatcherProvider.io) {
        val downloads = contentDatabase.downloadDao().getDownloads()
            .filter { !it.paused && (it.state == DownloadState.QUEUED || it.state == DownloadState.DOWNLOADING) }
        for (download in downloads) {
            val contentPackage = contentDatabase.packageDao().getContentPackage(download.packageId, download.packageVersion)
            if (contentPackage == null || contentPackage.installState == PackageInstallState.COMPLETE) continue
            logger.info { "Resuming download of ${download.packageId}" }
            try {
                (getContentPackageDownloader(download.packageId) as ContentPackageDownloaderImpl).enqueue()
            } catch (e: Exception) {
                logger.warn(e) { "Could not resume download of ${download.packageId}" }
            }
        }
    }

    suspend fun startDownload(contentId: String, remoteUrlString: String) {
        logger.info { "startDownload $contentId from $remoteUrlString (connected: ${isConnected()})" }
        (getContentPackageDownloader(contentId) as ContentPackageDownloaderImpl).start()
    }

    /**
     * Cancels the running work of the package and marks its download as paused.
     *
     * @return `true` if a download was running or queued
     */
    suspend fun pauseDownload(contentId: String): Boolean {
        val downloader = getContentPackageDownloader(contentId) as ContentPackageDownloaderImpl
        val workInfos = workManagerBridge.getWorkInfos(WorkQuery.fromUniqueWorkNames(listOf(workName(contentId))))
            .filter { !it.state.isFinished }
        workInfos.forEach { workManagerBridge.cancelWorkById(it.id) }
        downloader.setPaused(true)
        return workInfos.isNotEmpty()
    }

    suspend fun getContentPackageDownloader(contentId: String): ContentPackageDownloader = downloadersMutex.withLock {
        val contentPackage = androidContentManager.packageStore().getContentPackage(contentId)
            ?: throw IllegalArgumentException("Package '$contentId' not found")
        val key = "${contentPackage.id}:${contentPackage.version}"
        downloaders.getOrPut(key) {
            ContentPackageDownloaderImpl(
                contentPackage,
                androidContentManager,
                contentDatabase,
                xarCache,
                workManagerBridge,
                dispatcherProvider,
            )
        }
    }

    @Suppress("MissingPermission")
    private fun isConnected(): Boolean = try {
        connectivityService.isConnected()
    } catch (e: Exception) {
        false
    }

    companion object : KLogging() {
        internal fun workName(contentId: String) = "download-$contentId"
    }
}
