/*
 * A foreground Android service that mirrors download state from the content manager into
 * notifications; the downloads themselves run elsewhere. onCreate goes foreground, registers the
 * stop-action receiver and the progress listener, and subscribes to the download database once the
 * manager has initialised. Each debounced batch is flattened, matched to its package and handed on
 * the main thread to updateDownload, which adds or removes per-download notifications in
 * activeDownloads. onDownloadProgress refreshes entries already in that map, and the
 * notification's stop button broadcasts back to the receiver. onDestroy detaches the listener and
 * subscription first, then clears notifications and releases the locks.
 */
package com.raltalor.purple.android.content.manager.downloads

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.format.DateUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.raltalor.purple.android.content.manager.api.ContentPackageDownloadListener
import com.raltalor.purple.android.content.DownloadState
import com.raltalor.purple.android.content.manager.AndroidContentManager
import com.raltalor.purple.android.content.manager.DownloadIcons
import com.raltalor.purple.android.content.manager.DownloadStrings
import com.raltalor.purple.android.content.manager.database.DownloadItem
import com.raltalor.purple.android.content.manager.database.DownloadProgress
import com.raltalor.purple.android.content.manager.database.ContentPackage

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.subscribeBy

import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import mu.KLogging

/**
 * A lightweight service for managing background downloads.
 *
 * The only purpose this service serves is to provide information about on-going downloads
 * to the user - it does not perform the downloads itself.
 */
class DownloadService : Service(), ContentPackageDownloadListener {
    companion object : KLogging() {
        /**
         * The wake lock is acquired with this 12-hour timeout, so it lets go by itself even if
         * onDestroy never runs.
         */
        private val WAKE_LOCK_TIMEOUT_MILLIS = TimeUnit.HOURS.toMillis(12)

        fun createIntent(context: Context): Intent = Intent(context, DownloadService::class.java)
    }

    /**
     * Lazy, so the lookup runs after the service has been attached to its application, which
     * happens after construction.
     */
    private val contentManager by lazy { AndroidContentManager.getInstance(application) }

    private val powerManager by lazy {
        application.getSystemService(POWER_SERVICE) as PowerManager
    }

    private val wifiManager by lazy {
        application.getSystemService(WIFI_SERVICE) as WifiManager
    }

    private val notificationManager by lazy {
        NotificationManagerCompat.from(application)
    }

    /**
     * Keyed by content package id. updateDownload, the receiver and onDownloadProgress all reach
     * this map on the main thread, so the unsynchronised LinkedHashMap is not shared across
     * threads.
     */
    private val activeDownloads: LinkedHashMap<String, DownloadNotification> =
        LinkedHashMap()

    /**
     * Per-download ids start at 20, clear of the foreground notification's id 10; the first
     * download gets 20 and its stop PendingIntent uses request code 120.
     */
    private val notificationIdCounter = AtomicInteger(20)

    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Group summary for the group key that buildDownloadNotification gives each per-download
     * notification on Android O and later.
     */
    private val foregroundNotificationBuilder: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(
            application,
            "CHANNEL_ID_DOWNLOADS"
        ).apply {
            setSmallIcon(DownloadIcons.notificationIcon)
            setContentTitle(application.getString(DownloadStrings.downloadServiceTitle))
            setContentText(application.getString(DownloadStrings.downloadServiceTitle))
            setGroupSummary(true)
            setGroup("com.raltalor.purple.DOWNLOAD")
            setOngoing(true)
            setShowWhen(false)
            setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    application.getString(
                        DownloadStrings.downloadServiceTitle
                    )
                )
            )
        }
    }

    /**
     * Receives the stop action from a download notification's button and asks the content manager
     * to cancel that package.
     */
    private val cancellationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @Synchronized
        override fun onReceive(context: Context, intent: Intent) {
            logger.info {
                "cancellationReceiver.onReceive: $intent"
            }
            // The extra holds the downloadItem.id that updateDownload put into the stop intent.
            val contentId = intent.getStringExtra("id")
            if (contentId != null) {
                val downloadNotification: DownloadNotification? =
                    activeDownloads[contentId]
                if (downloadNotification != null) {
                    logger.info {
                        "cancellationReceiver.onReceive -> cancel ${downloadNotification.contentPackage.title}"
                    }
                    // The receiver leaves activeDownloads and the notification alone; only
                    // updateDownload's stop branch or cancelAllDownloads removes them.
                    contentManager.cancelDownload(downloadNotification.contentPackage.id)
                        .subscribe()
                } else {
                    logger.warn {
                        "No download for $contentId found"
                    }
                }
            } else {
                logger.warn {
                    "No content id"
                }
            }
        }
    }

    private val wakeLock by lazy {
        powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "Purple:DownloadService"
        )
    }

    private val wifiLock by lazy {
        wifiManager.createWifiLock(
            WifiManager.WIFI_MODE_FULL_HIGH_PERF,
            "Purple:DownloadServiceLock"
        )
    }

    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        logger.info {
            "Starting download service"
        }
        // The summary notification is promoted to foreground with id 10 on Android O and later
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(10, foregroundNotificationBuilder.build())
            logger.info {
                "Starting download service - start foreground"
            }
        }

        // Not exported, so only broadcasts sent by this app, such as the notification's
        // PendingIntent, reach the receiver.
        ContextCompat.registerReceiver(
            application,
            cancellationReceiver,
            IntentFilter("com.raltalor.purple.ACTION_STOP_DOWNLOAD"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        contentManager.addDownloadListener(this)
        // The pipeline waits for initialisation, then emits lists of progress records. Debounce
        // passes a list only after 1 s of quiet: lists at 0, 400 and 900 ms yield just the 900 ms
        // list, delivered at 1900 ms. Lookups run on the io scheduler, and updates are applied on
        // the main thread.
        disposables
            .add(
                contentManager
                    .waitForInitialization()
                    .andThen(
                        Observable.defer {
                            // Deferred so the database is first touched only after
                            // waitForInitialization completes.
                            contentManager.downloadDatabase()
                                .observeDownloads()
                        }
                    )
                    .observeOn(
                        Schedulers.io()
                    )
                    .debounce(1000, TimeUnit.MILLISECONDS)
                    .concatMap {
                        Observable.fromIterable(it)
                    }
                    .concatMap { progress ->
                        val downloadItem =
                            contentManager.downloadDatabase()
                                .findContentPackage(progress.contentPackageId)
                        // Progress whose package is not found is dropped, so it never reaches
                        // updateDownload.
                        if (downloadItem != null) {
                            Observable.just(progress to downloadItem)
                        } else {
                            Observable.empty()
                        }
                    }
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribeBy(onNext = { (progress, downloadItem) ->
                        updateDownload(progress, downloadItem)
                    }, onError = { e ->
                        logger.error(e) {
                            "Error observing downloads"
                        }
                    })
            )
        wifiLock.acquire()
        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MILLIS)
    }

    /**
     * Turns a state change into adding or removing a notification. Progress percentages come
     * separately through onDownloadProgress.
     */
    private fun updateDownload(progress: DownloadProgress, downloadItem: DownloadItem) {
        logger.debug {
            "[${downloadItem.title}] updateDownload -> $progress"
        }
        when (progress.state) {
            // Any non-downloading state removes the entry and cancels its notification. If there
            // is no entry, for example promo content, nothing happens.
            DownloadState.FAILED, DownloadState.QUEUED, DownloadState.NONE, DownloadState.COMPLETE -> {
                logger.debug {
                    "[${downloadItem.title}] onDownloadStop"
                }
                val downloadNotification =
                    activeDownloads.remove(downloadItem.id)
                downloadNotification
                    ?.let {
                        it
                            .notificationBuilder
                            ?.let {
                                notificationManager
                                    .cancel(downloadNotification.id)
                            }
                    }
            }

            DownloadState.DOWNLOADING -> {
                logger.debug {
                    "[${downloadItem.title}] onDownloadStart"
                }
                // Promo content never gets a notification or an entry, so progress callbacks for
                // it are ignored too.
                if (isPromoContent(
                        downloadItem
                    )
                ) {
                    return
                }

                // Repeated DOWNLOADING reports keep the existing notification, rather than
                // resetting its text to the starting message and its bar to empty. Because of this
                // check, the getOrPut below always creates a new entry.
                if (activeDownloads.containsKey(downloadItem.id)) {
                    return
                }

                val downloadNotification =
                    activeDownloads.getOrPut(
                        downloadItem.id
                    ) {
                        // The counter only increases, so ids are not reused within one service
                        // instance.
                        val notificationId = notificationIdCounter.getAndIncrement()
                        DownloadNotification(
                            notificationId,
                            downloadItem,
                            buildDownloadNotification(
                                downloadItem
                            ).apply {
                                setContentText(application.getString(DownloadStrings.downloadStarting))
                            }.let {
                                val intent = Intent("com.raltalor.purple.ACTION_STOP_DOWNLOAD").apply {
                                    putExtra("id", downloadItem.id)
                                }
                                // Each download gets a distinct request code, so the
                                // PendingIntents stay apart and each keeps its own id extra.
                                // FLAG_UPDATE_CURRENT replaces extras on a matching intent, and
                                // FLAG_IMMUTABLE is required when targeting Android 12 and later.
                                val pendingIntent =
                                    PendingIntent.getBroadcast(
                                        application,
                                        notificationId + 100,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                    )

                                val cancelDownloadButtonText =
                                    getString(DownloadStrings.downloadStopAction)
                                it.addAction(
                                    NotificationCompat.Action(
                                        DownloadIcons.stopDownloadIcon, cancelDownloadButtonText,
                                        pendingIntent
                                    )
                                )
                                it
                            }
                        )
                    }
                // Posts the starting notification. The progress bar appears only once
                // onDownloadProgress updates this builder.
                notificationManager
                    .notify(
                        downloadNotification.id,
                        downloadNotification.notificationBuilder.build()
                    )
            }
        }
    }

    /**
     * The call is posted to the main looper, so map access stays on the same thread as
     * updateDownload. Progress that arrives before the debounced DOWNLOADING state has created an
     * entry is dropped.
     */
    override fun onDownloadProgress(
        contentPackage: ContentPackage,
        progress: Int,
        bytesPerSecond: Long,
        elapsedSeconds: Long
    ) {
        mainHandler.post {
            activeDownloads[contentPackage.id]
                ?.let {
                    it
                        .notificationBuilder
                        ?.apply {
                            // Progress is a percentage against a maximum of 100. Elapsed time is
                            // shown as minutes and seconds, so 75 seconds reads "01:15".
                            setProgress(100, progress, false)
                            setContentText(
                                application.getString(
                                    DownloadStrings.downloadElapsedTime,
                                    DateUtils.formatElapsedTime(
                                        elapsedSeconds
                                    )
                                )
                            )
                            notificationManager
                                .notify(
                                    it.id,
                                    build()
                                )
                        }
                }
        }
    }

    /**
     * Builds a fresh builder for each download. updateDownload later adds the starting text and
     * the stop action, and onDownloadProgress mutates it in place.
     */
    private fun buildDownloadNotification(
        downloadItem: DownloadItem
    ) = NotificationCompat.Builder(applicationContext, "CHANNEL_ID_DOWNLOADS")
        .apply {
            setContentTitle(downloadItem.title)
            setSmallIcon(DownloadIcons.notificationIcon)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setGroup("com.raltalor.purple.DOWNLOAD")
            }
            setOngoing(true)
            // Frequent progress re-notifications on the same id alert the user only the first
            // time.
            setOnlyAlertOnce(true)
            setShowWhen(false)
            setStyle(NotificationCompat.DecoratedCustomViewStyle())
        }

    /**
     * Sticky, so the system recreates the service after killing it, calling onStartCommand with a
     * null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onDestroy() {
        logger.info {
            "Stopping download service"
        }

        // The listener and the subscription are detached before cancelAllDownloads, so no later
        // update can re-add a notification. Runnables already posted by onDownloadProgress find an
        // empty map and do nothing.
        contentManager.removeDownloadListener(this)
        disposables.dispose()
        cancelAllDownloads()
        application.unregisterReceiver(cancellationReceiver)
        // Wifi locks are reference counted, so release until no longer held
        while (wifiLock.isHeld) {
            try {
                wifiLock.release()
            } catch (e: Exception) {
                logger.warn {
                    "Error releasing wifi lock: ${e.message}"
                }
                // Stops the loop if release keeps throwing while the lock is still held.
                break
            }
        }

        // The timed wake lock may already have expired, hence the isHeld check before releasing.
        if (wakeLock.isHeld) {
            try {
                wakeLock.release()
            } catch (e: Exception) {
                logger.warn {
                    "Error releasing power lock: ${e.message}"
                }
            }
        }

        // Removes the foreground summary notification along with the foreground state.
        stopForeground(true)
        super.onDestroy()
    }

    private fun isPromoContent(downloadItem: DownloadItem) = downloadItem.id == "Kiosk/promoContent"

    private fun cancelAllDownloads() {
        // Iterates over a copy, then clears the live map.
        val values = activeDownloads.toMap().values
        values
            .forEach {
                notificationManager
                    .cancel(it.id)
            }
        activeDownloads.clear()
    }

    /**
     * Ties a download's notification id to its item and the builder reused for progress updates.
     */
    data class DownloadNotification(
        val id: Int,
        val contentPackage: DownloadItem,
        val notificationBuilder: NotificationCompat.Builder
    )
}
