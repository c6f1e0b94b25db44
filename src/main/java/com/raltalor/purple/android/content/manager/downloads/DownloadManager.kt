/*
 * Keeps one downloader per package version and drives downloads through unique work and a
 * foreground service that shows them. startDownload starts the service and then the downloader's
 * start. pauseDownload cancels the package's unfinished work and flags its record paused.
 * initialize enqueues work again for unpaused QUEUED or DOWNLOADING records at launch. A
 * content-manager listener checks after each finished or failed download whether anything is still
 * active and stops the service if not.
 */
package com.raltalor.purple.android.content.manager.downloads

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkQuery
import com.raltalor.purple.android.R
import com.raltalor.purple.android.commons.ktx.createCoroutineScope
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloadListener
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.content.DownloadState
import com.raltalor.purple.android.content.PackageInstallState
import com.raltalor.purple.android.content.manager.AndroidContentManager
import com.raltalor.purple.android.content.manager.XarCache
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloader
import com.raltalor.purple.android.content.manager.database.ContentDatabase
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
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
    /**
     * The same bridge goes to every downloader, so enqueueing and pausing use one instance.
     */
    private val workManagerBridge: WorkManagerBridge = DefaultWorkManagerAdapter(androidContentManager)

    private val downloadersMutex = Mutex()
    /**
     * Keyed as 'id:version', so a new version of a package gets its own downloader while the old
     * one stays in the map.
     */
    private val downloaders = mutableMapOf<String, ContentPackageDownloaderImpl>()

    /**
     * The SupervisorJob keeps one failed idle check from cancelling the scope, so later checks
     * still run.
     */
    private val scope = createCoroutineScope(SupervisorJob(), dispatcherProvider.io)

    init {
        // the download service shows the downloads until one ends and no other is queued or running
        androidContentManager.addDownloadListener(object : ContentPackageDownloadListener {
            override fun onPackageDownloadFinished(contentPackageDownloader: ContentPackageDownloader, contentPackage: ContentPackage) =
                stopShowingDownloadsIfIdle()

            override fun onPackageDownloadFailed(
                contentPackageDownloader: ContentPackageDownloader,
                contentPackage: ContentPackage,
                throwable: Throwable,
            ) = stopShowingDownloadsIfIdle()
        })
    }

    /**
     * Resumes the downloads that were running or queued when the app stopped.
     */
    suspend fun initialize() = withContext(dispatcherProvider.io) {
        // getDownloads already leaves out packages whose install is COMPLETE; paused records and
        // those in other states are dropped here.
        val downloads = contentDatabase.downloadDao().getDownloads()
            .filter { !it.paused && (it.state == DownloadState.QUEUED || it.state == DownloadState.DOWNLOADING) }
        for (download in downloads) {
            // The package is looked up by the record's own version; a missing package or a
            // COMPLETE one is skipped.
            val contentPackage = contentDatabase.packageDao().getContentPackage(download.packageId, download.packageVersion)
            if (contentPackage == null || contentPackage.installState == PackageInstallState.COMPLETE) continue
            logger.info { "Resuming download of ${download.packageId}" }
            // Each failure is logged and skipped, so one bad record does not stop the others from
            // resuming.
            try {
                (getContentPackageDownloader(download.packageId) as ContentPackageDownloaderImpl).enqueue()
            } catch (e: Exception) {
                logger.warn(e) { "Could not resume download of ${download.packageId}" }
            }
        }
    }

    /**
     * The service starts before the downloader; if start throws, the idle check may stop the
     * service again, and the error is rethrown.
     */
    suspend fun startDownload(contentId: String, remoteUrlString: String) {
        logger.info { "startDownload $contentId from $remoteUrlString (connected: ${isConnected()})" }
        showDownloads()
        try {
            (getContentPackageDownloader(contentId) as ContentPackageDownloaderImpl).start()
        } catch (e: Exception) {
            stopShowingDownloadsIfIdle()
            throw e
        }
    }

    /**
     * Starts the [DownloadService], which shows the running downloads in notifications of the channel
     * [DOWNLOADS_CHANNEL_ID] (the [DownloadWorker]'s too).
     */
    private fun showDownloads() {
        // The channel is created before the service starts, so it exists when the service posts
        // its notification.
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(DOWNLOADS_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.kiosk_downloads_notification_title))
                .build()
        )
        ContextCompat.startForegroundService(context, DownloadService.createIntent(context))
    }

    /**
     * The query runs in the manager's scope, so callers such as the listener callbacks do not wait
     * for the database. A download counts as active when it is unpaused, has no failure cause and
     * is QUEUED or DOWNLOADING.
     */
    private fun stopShowingDownloadsIfIdle() {
        scope.launch {
            val running = contentDatabase.downloadDao().getDownloads()
                .any { !it.paused && it.failureCause == null && (it.state == DownloadState.QUEUED || it.state == DownloadState.DOWNLOADING) }
            if (!running) {
                context.stopService(DownloadService.createIntent(context))
            }
        }
    }

    /**
     * Cancels the running work of the package and marks its download as paused.
     *
     * @return `true` if a download was running or queued
     */
    suspend fun pauseDownload(contentId: String): Boolean {
        // Cancels by id every unfinished work item under the package's unique name. The record is
        // flagged paused even when nothing was running, and the result says whether anything was.
        val downloader = getContentPackageDownloader(contentId) as ContentPackageDownloaderImpl
        val workInfos = workManagerBridge.getWorkInfos(WorkQuery.fromUniqueWorkNames(listOf(workName(contentId))))
            .filter { !it.state.isFinished }
        workInfos.forEach { workManagerBridge.cancelWorkById(it.id) }
        downloader.setPaused(true)
        return workInfos.isNotEmpty()
    }

    /**
     * The package is looked up by id on each call, so the key follows the version the store
     * currently holds; an unknown id throws IllegalArgumentException.
     */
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
        /**
         * One unique work name per package id, shared by enqueue and pauseDownload, so pausing
         * finds the work that start queued.
         */
        internal fun workName(contentId: String) = "download-$contentId"

        /** Notification channel of the downloads. */
        internal const val DOWNLOADS_CHANNEL_ID = "CHANNEL_ID_DOWNLOADS"
    }
}
