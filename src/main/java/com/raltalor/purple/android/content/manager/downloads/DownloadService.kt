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

import com.raltalor.purple.android.content.DownloadListener
import com.raltalor.purple.android.content.DownloadState
import com.raltalor.purple.android.content.manager.ContentManager
import com.raltalor.purple.android.content.manager.DownloadIcons
import com.raltalor.purple.android.content.manager.DownloadStrings
import com.raltalor.purple.android.content.manager.database.DownloadItem
import com.raltalor.purple.android.content.manager.database.DownloadProgress

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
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
class DownloadService : Service(), DownloadListener {
    companion object : KLogging() {
        private val WAKE_LOCK_TIMEOUT_MILLIS = TimeUnit.HOURS.toMillis(12)

        fun createIntent(context: Context): Intent = Intent(context, DownloadService::class.java)
    }

    private val contentManager by lazy { ContentManager.getInstance(application) }

    private val powerManager by lazy {
        application.getSystemService(POWER_SERVICE) as PowerManager
    }

    private val wifiManager by lazy {
        application.getSystemService(WIFI_SERVICE) as WifiManager
    }

    private val notificationManager by lazy {
        NotificationManagerCompat.from(application)
    }

    private val activeDownloads: LinkedHashMap<String, DownloadNotification> =
        LinkedHashMap()

    private val notificationIdCounter = AtomicInteger(20)

    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val foregroundNotificationBuilder: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(
            application,
            "CHANNEL_ID_DOWNLOADS"
        ).apply {
            E(DownloadIcons.notificationIcon)
            p(application.getString(DownloadStrings.downloadServiceTitle))
            o(application.getString(DownloadStrings.downloadServiceTitle))
            u(true)
            t("com.raltalor.purple.DOWNLOAD")
            z(true)
            D(false)
            setStyle(
                NotificationCompat.d().apply {
                    l(
                        application.getString(
                            DownloadStrings.downloadServiceTitle
                        )
                    )
                }
            )
        }
    }

    private val cancellationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @Synchronized
        override fun onReceive(context: Context, intent: Intent) {
            a().b {
                "cancellationReceiver.onReceive: $intent"
            }
            val contentId = intent.getStringExtra("id")
            if (contentId != null) {
                val downloadNotification: DownloadNotification? =
                    activeDownloads[contentId]
                if (downloadNotification != null) {
                    a().b {
                        "cancellationReceiver.onReceive -> cancel ${downloadNotification.contentPackage.title}"
                    }
                    contentManager.cancelDownload(downloadNotification.contentPackage.id)
                        .J()
                } else {
                    a().a {
                        "No download for $contentId found"
                    }
                }
            } else {
                a().a {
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

    private val disposables = io.reactivex.f0.b()

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        a().b {
            "Starting download service"
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(10, foregroundNotificationBuilder.build())
            a().b {
                "Starting download service - start foreground"
            }
        }

        application.registerReceiver(
            cancellationReceiver,
            IntentFilter("com.raltalor.purple.ACTION_STOP_DOWNLOAD")
        )

        contentManager.addDownloadListener(this)
        io.reactivex.m0.a
            .a(
                disposables,
                contentManager
                    .waitForInitialization()
                    .g(
                        Observable.defer {
                            contentManager.downloadDatabase()
                                .observeDownloads()
                        }
                    )
                    .observeOn(
                        io.reactivex.n0.a.c()
                    )
                    .debounce(1000, TimeUnit.MILLISECONDS)
                    .concatMap {
                        Observable.fromIterable(it)
                    }
                    .concatMap { progress ->
                        val downloadItem =
                            contentManager.downloadDatabase()
                                .findContentPackage(progress.contentPackageId)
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
                    })
            )
        wifiLock.acquire()
        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MILLIS)
    }

    private fun updateDownload(progress: DownloadProgress, downloadItem: DownloadItem) {
        a().c {
            "[${downloadItem.title}] updateDownload -> $progress"
        }
        when (progress.state) {
            DownloadState.FAILED, DownloadState.QUEUED, DownloadState.IDLE -> {
                a().c {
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
                a().c {
                    "[${downloadItem.title}] onDownloadStart"
                }
                if (isPromoContent(
                        downloadItem
                    )
                ) {
                    return
                }

                if (activeDownloads.containsKey(downloadItem.id)) {
                    return
                }

                val downloadNotification =
                    activeDownloads.getOrPut(
                        downloadItem.id
                    ) {
                        val notificationId = notificationIdCounter.getAndIncrement()
                        DownloadNotification(
                            notificationId,
                            downloadItem,
                            buildDownloadNotification(
                                downloadItem
                            ).apply {
                                o(application.getString(DownloadStrings.downloadStarting))
                            }.let {
                                val intent = Intent("com.raltalor.purple.ACTION_STOP_DOWNLOAD").apply {
                                    putExtra("id", downloadItem.id)
                                }
                                val pendingIntent =
                                    PendingIntent.getBroadcast(
                                        application,
                                        notificationId + 100,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT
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
                notificationManager
                    .notify(
                        downloadNotification.id,
                        downloadNotification.notificationBuilder.build()
                    )
            }
        }
    }

    override fun onDownloadProgress(
        contentPackage: DownloadItem,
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
                            setProgress(100, progress, false)
                            o(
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

    private fun buildDownloadNotification(
        downloadItem: DownloadItem
    ) = NotificationCompat.Builder(applicationContext, "CHANNEL_ID_DOWNLOADS")
        .apply {
            p(downloadItem.title)
            E(DownloadIcons.notificationIcon)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                t("com.raltalor.purple.DOWNLOAD")
            }
            z(true)
            A(true)
            D(false)
            setStyle(NotificationCompat.g_2())
        }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onDestroy() {
        a().b {
            "Stopping download service"
        }

        contentManager.removeDownloadListener(this)
        disposables.d()
        cancelAllDownloads()
        application.unregisterReceiver(cancellationReceiver)
        // Wifi locks are reference counted, so release until no longer held
        while (wifiLock.isHeld) {
            try {
                wifiLock.release()
            } catch (e: Exception) {
                a().a {
                    "Error releasing wifi lock: ${e.message}"
                }
                break
            }
        }

        if (wakeLock.isHeld) {
            try {
                wakeLock.release()
            } catch (e: Exception) {
                a().a {
                    "Error releasing power lock: ${e.message}"
                }
            }
        }

        stopForeground(true)
        super.onDestroy()
    }

    private fun isPromoContent(downloadItem: DownloadItem) = downloadItem.id == "Kiosk/promoContent"

    private fun cancelAllDownloads() {
        val values = activeDownloads.toMap().values
        values
            .forEach {
                notificationManager
                    .cancel(it.id)
            }
        activeDownloads.clear()
    }

    data class DownloadNotification(
        val id: Int,
        val contentPackage: DownloadItem,
        val notificationBuilder: NotificationCompat.Builder
    )
}
