/*
 * Asks AppStatusManager for the app status and reacts to the returned code on the given activity.
 * An OK code starts a non-mandatory resource sync, while UPDATE_REQUIRED and FORBIDDEN each show a
 * dialog the user cannot dismiss.
 */
package com.raltalor.purple.android.status

import javax.inject.Inject
import com.raltalor.purple.android.lifecycle.runWithLifecycle
import com.raltalor.purple.android.resources.PurpleAppResourcesManager
import com.raltalor.purple.android.ui.PurpleBaseActivity
import com.raltalor.purple.android.ui.splash.AppUpdateDialogFragment
import com.raltalor.purple.android.ui.splash.InitializationErrorDialogFragment
import mu.KLogging
class AppStatusChecker @Inject constructor(
    private val appStatusManager: AppStatusManager,
    private val appResourcesManager: PurpleAppResourcesManager
) {

    companion object : KLogging()

    fun checkAppStatus(activity: PurpleBaseActivity) {
        logger.debug { "checkAppStatus" }
        /**
         * The block must give a coroutine context, because appStatus() and processAppGuardResponse
         * are called from it and the latter is a suspend function.
         */
        activity.runWithLifecycle {
            val result = appStatusManager.appStatus()
            processAppGuardResponse(activity, result)
        }
    }

    private suspend fun processAppGuardResponse(
        activity: PurpleBaseActivity,
        appGuardResponse: AppGuardResponse
    ) {
        logger.debug { "checkAppStatus -> appGuardResponse: $appGuardResponse" }
        // Any code other than these three is ignored, so no sync runs and no dialog is shown.
        when (appGuardResponse.code) {
            AppGuardResponseCode.OK -> {
                // Only the OK code reaches this sync, so the two blocking codes never sync
                // resources.
                appResourcesManager.sync(mandatory = false)
            }
            AppGuardResponseCode.UPDATE_REQUIRED -> {
                logger.info { "checkAppStatus -> update required" }
                // The update URL from the response is handed to the dialog as it is.
                AppUpdateDialogFragment.newInstance(appGuardResponse.updateUrl).apply {
                    // Turning off cancelling stops the user from closing the dialog with back or
                    // an outside touch, so it blocks the app.
                    isCancelable = false
                    show(activity.supportFragmentManager, AppUpdateDialogFragment.TAG)
                }
            }
            AppGuardResponseCode.FORBIDDEN -> {
                logger.info { "checkAppStatus -> forbidden -> show dialog" }
                InitializationErrorDialogFragment.newInstance().apply {
                    isCancelable = false
                    show(activity.supportFragmentManager, InitializationErrorDialogFragment.TAG)
                }
            }
            else -> Unit
        }
    }
}
