/*
 * Runs the download of one content package as a WorkManager job that shows a foreground
 * notification. doWork promotes the worker to the foreground, then runs a minimum-duration
 * coroutine and downloadTask side by side on the manager's IO dispatcher, and the work's result is
 * the download's result. downloadTask takes a permit from a semaphore shared by every instance and
 * reads the package id from the "contentId" input. It then indexes the package if its state calls
 * for it, downloads it if it is incomplete, and maps each exception to success, failure or retry.
 */
package com.raltalor.purple.android.content.manager.downloads

import android.content.Context
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import androidx.core.app.NotificationCompat
import androidx.core.os.OperationCanceledException
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.raltalor.purple.android.content.DownloadException
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException
import com.raltalor.purple.android.content.PackageInstallState
import com.raltalor.purple.android.content.manager.AndroidContentManager
import com.raltalor.purple.android.content.manager.PackageStore
import com.raltalor.purple.android.content.manager.database.DownloadFailureCause
import com.raltalor.purple.android.content.manager.toDownloadFailureCause
import com.raltalor.purple.android.content.manager.toIOException
import com.raltalor.xar.HttpException
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloader
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * This worker performs a download of a content package with the given id as work package input.
 *
 * This worker uses [AndroidContentManager.getContentPackageDownloader] to initiate the download.
 *
 * @see AndroidContentManager
 */
class DownloadWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Created lazily on first use, which is the dispatcher lookup at the start of doWork.
     */
    private val androidContentManager: AndroidContentManager by lazy(DownloadWorkerAndroidContentManagerClosure2(appContext))

    /**
     * Built lazily; the same notification id, 100, is used on every Android version.
     */
    internal val groupNotificationBuilder: NotificationCompat.Builder by lazy(DownloadWorkerGroupNotificationBuilderClosure2(appContext))

    /**
     * Looked up again on each call rather than cached, so every step works with the store the
     * manager returns at that moment.
     */
    private suspend fun getPackageStore(): PackageStore {
        return androidContentManager.packageStore()
    }

    /**
     * Any exception thrown inside this block, including from setForeground, is turned into
     * Result.failure by the catch below.
     */
    override suspend fun doWork(): Result = withContext(androidContentManager.dispatcherProvider.io) {
        return@withContext try {
            // From Android Q onward the foreground service type is declared as data sync; older
            // versions use the two-argument form.
            val foregroundInfo = if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                ForegroundInfo(
                    100,
                    groupNotificationBuilder.build(),
                    FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                ForegroundInfo(100, groupNotificationBuilder.build())
            }
            // Called before either coroutine starts, so the whole transfer runs while the worker
            // is in the foreground.
            setForeground(foregroundInfo)

            // keeps the work running for at least a minimum duration
            val minDuration = async(block = DownloadWorkerDoWorkMinDurationClosure2x1())

            // the real download with a download limit of 4 simultaneous downloads
            val download = async(block = DownloadWorkerDoWorkDownloadClosure2x1(this@DownloadWorker))

            // await both, the result of the download is the result of the work
            minDuration.await()
            download.await()

        } catch (e: Exception) {
            // any exception here marks the work as failed
            Result.failure()
        }
    }

    /**
     * The permit is taken before the try, and the finally releases it on every exit, including
     * thrown exceptions.
     */
    internal suspend fun downloadTask(): Result {
        downloadSemaphore.acquire() // max 4 downloads at the same time

        // A missing contentId or package throws here, outside the inner catch, so it leaves
        // downloadTask instead of going through the mapping below.
        try {
            // get the package id from the work manager input data
            val contentId = inputData.getString("contentId")
                ?: throw IllegalArgumentException("No contentId provided")

            val packageStore = getPackageStore()
            val contentPackage = packageStore.getContentPackage(contentId)
                ?: throw IllegalArgumentException("Package '$contentId' not found")

            // The downloader is fetched before the inner try so that every catch branch can pass
            // it to the manager callbacks.
            val contentPackageDownloader = androidContentManager.getContentPackageDownloader(contentId)

            return try {
                // downloadContent reads the package again after this call, so any state change
                // made by indexing is seen by its INCOMPLETE check.
                ensureIndexed(contentId)
                downloadContent(contentId, contentPackageDownloader)
                // This is also returned when downloadContent skips the download because the state
                // is not INCOMPLETE.
                Result.success()
            } catch (e: CancellationException) {
                // cancelled work counts as failed
                Result.failure()
            } catch (e: Exception) {
                // handle exception
                logger.error(e, DownloadWorkerDownloadTaskClosure2x1(e))

                // `when` takes the first branch that matches, so a type listed before IOException
                // gets its own handling even if it also extends IOException.
                when (e) {
                    is OperationCanceledException -> {
                        logger.warn(DownloadWorkerDownloadTaskClosure2x2(contentPackage))
                        // A cancelled operation is reported as started, not failed, and the work
                        // ends as success, so WorkManager neither retries it nor marks it failed.
                        androidContentManager.onPackageDownloadStarted(
                            contentPackageDownloader,
                            contentPackage
                        )
                        Result.success()
                    }

                    is HttpException -> { // caused by xar files
                        logger.warn(DownloadWorkerDownloadTaskClosure2x3(contentPackage, e))
                        // One conversion is used for both the reported DownloadException and the
                        // stored failure cause, so the two always agree.
                        val ioException = e.toIOException()
                        androidContentManager.onPackageDownloadFailed(
                            contentPackageDownloader,
                            contentPackage,
                            DownloadException(ioException)
                        )
                        getPackageStore().setDownloadFailed(contentPackage, ioException.toDownloadFailureCause())
                        Result.failure() // failure to stop retrying ...
                    }

                    is NotEnoughFreeSpaceException -> { // not enough free space
                        logger.warn(DownloadWorkerDownloadTaskClosure2x4(contentPackage))
                        androidContentManager.onPackageDownloadFailed(
                            contentPackageDownloader,
                            contentPackage,
                            DownloadException(e)
                        )
                        // The stored cause is fixed at INSUFFICIENT_SPACE and does not come from
                        // the exception.
                        getPackageStore().setDownloadFailed(contentPackage, DownloadFailureCause.INSUFFICIENT_SPACE)
                        Result.failure() // failure to stop retrying ...
                    }

                    is IOException -> { // caused by network
                        logger.warn(DownloadWorkerDownloadTaskClosure2x5(contentPackage))
                        androidContentManager.onPackageDownloadStarted(
                            contentPackageDownloader,
                            contentPackage
                        )
                        // A retry lets WorkManager run the work again later; no failure cause is
                        // stored, and the package is reported as started.
                        Result.retry()
                    }

                    is IllegalArgumentException, // caused by contentId
                    is IllegalStateException    // caused by incorrect state
                                                -> { // retrying won't make sense
                        // An IllegalArgumentException can reach this branch when ensureIndexed or
                        // downloadContent no longer finds the package.
                        logger.error(e, DownloadWorkerDownloadTaskClosure2x6(contentPackage, e))
                        androidContentManager.onPackageDownloadStarted(
                            contentPackageDownloader,
                            contentPackage
                        )
                        Result.failure() // failure to stop retrying ...
                    }

                    else -> { // any other exception
                        logger.error(e, DownloadWorkerDownloadTaskClosure2x7(contentPackage, e))
                        androidContentManager.onPackageDownloadStarted(
                            contentPackageDownloader,
                            contentPackage
                        )
                        // Any exception not matched above is retried.
                        Result.retry()
                    }
                }
            }

        } finally {
            downloadSemaphore.release()
        }
    }

    /**
     * Reads the package again; any state other than INCOMPLETE, such as an already installed
     * package, returns without downloading.
     */
    internal suspend fun downloadContent(contentId: String, contentPackageDownloader: ContentPackageDownloader) {
        val packageStore = getPackageStore()
        val contentPackage = packageStore.getContentPackage(contentId)
            ?: throw IllegalArgumentException("Package '$contentId' not found")
        if (contentPackage.installState != PackageInstallState.INCOMPLETE) {
            return
        }
        contentPackageDownloader.download()
    }

    /**
     * Only the ADDED and INDEXING_FAILED states trigger indexing; every other state passes through
     * unchanged.
     */
    internal suspend fun ensureIndexed(contentId: String) {
        val packageStore = getPackageStore()
        val contentPackage = packageStore.getContentPackage(contentId)
            ?: throw IllegalArgumentException("Package '$contentId' not found")

        val state = contentPackage.installState
        if (state == PackageInstallState.ADDED ||
            state == PackageInstallState.INDEXING_FAILED
        ) {
            // indexing uses a freshly fetched package store
            getPackageStore().indexPackage(contentPackage, androidContentManager.downloadCallback)
        }
    }

    /**
     * As a companion object, the KLogging logger and the semaphore are shared by every worker
     * instance.
     */
    companion object : KLogging() {

        /**
         * With 4 permits, a fifth concurrent worker suspends at acquire, while already in the
         * foreground, until one of the others releases its permit.
         */
        private val downloadSemaphore: Semaphore = Semaphore(4) //  max 4 downloads
    }
}
