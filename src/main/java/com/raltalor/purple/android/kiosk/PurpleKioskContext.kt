/*
 * Gives the kiosk module its context: open-source notices loaded from a raw resource, content
 * opening through the current activity, and tracking delegated wholesale to the injected
 * TrackingManager. Notices stay empty until refreshNotices has run once. noticeLinks is derived
 * from them on every read.
 */
package com.raltalor.purple.android.kiosk

import android.app.Application
import android.os.Bundle
import com.raltalor.purple.android.R
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.ui.PurpleBaseActivity
import de.psdev.licensesdialog.model.Notice
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import tracking.PurpleActivityTracker

/**
 * The app's [KioskContext]: the open-source notices of the kiosk module, opening content in the current
 * activity, and the app's tracking through the [TrackingManager].
 */
@Singleton
class PurpleKioskContext @Inject constructor(
    application: Application,
    trackingManager: TrackingManager,
    private val purpleActivityTracker: PurpleActivityTracker,
    private val dispatcherProvider: DispatcherProvider,
) : KioskContext(application), TrackingManager by trackingManager {

    /**
     * Written on the io dispatcher and read from other threads. Volatile makes each newly assigned
     * list visible to readers.
     */
    @Volatile
    override var notices: List<Notice> = emptyList()
        private set

    /**
     * Notices without a URL are left out. If two notices share a name, associate keeps the later
     * one's URL.
     */
    override val noticeLinks: Map<String, String>
        get() = notices.filter { it.url != null }.associate { it.name to it.url }

    override suspend fun refreshNotices() {
        // If loading throws, the assignment never happens and the previous notices remain.
        notices = withContext(dispatcherProvider.io) {
            loadNoticesFromResource(application.resources, R.raw.kiosk_notices)
        }
    }

    override suspend fun openContent(params: OpenContentParams, extras: Bundle): Boolean {
        val activity = purpleActivityTracker.currentActivity
        // Works only when the tracked activity is a PurpleBaseActivity. Null or any other activity
        // logs a warning and returns false.
        if (activity is PurpleBaseActivity) {
            return activity.openContent(params, extras)
        }
        logger.warn { "Tried to open content ${params.contentId} with activity $activity not a PurpleBaseActivity" }
        return false
    }
}
