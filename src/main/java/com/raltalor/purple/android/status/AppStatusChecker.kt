package com.raltalor.purple.android.status

import com.raltalor.purple.android.lifecycle.runWithLifecycle
import com.raltalor.purple.android.resources.PurpleAppResourcesManager
import com.raltalor.purple.android.ui.PurpleBaseActivity
import com.raltalor.purple.android.ui.splash.AppUpdateDialogFragment
import com.raltalor.purple.android.ui.splash.InitializationErrorDialogFragment
import mu.KLogging
class AppStatusChecker(
    private val appStatusManager: AppStatusManager,
    private val appResourcesManager: PurpleAppResourcesManager
) {

    companion object : KLogging()

    fun checkAppStatus(activity: PurpleBaseActivity) {
        Companion.logger().debug { "checkAppStatus" }
        activity.runWithLifecycle {
            val result = appStatusManager.appStatus()
            processAppGuardResponse(activity, result)
        }
    }

    private suspend fun processAppGuardResponse(
        activity: PurpleBaseActivity,
        appGuardResponse: AppGuardResponse
    ) {
        Companion.logger().debug { "checkAppStatus -> appGuardResponse: $appGuardResponse" }
        when (appGuardResponse.code) {
            AppGuardResponseCode.OK -> {
                appResourcesManager.updateResources(mandatory = false)
            }
            AppGuardResponseCode.UPDATE_REQUIRED -> {
                Companion.logger().info { "checkAppStatus -> update required" }
                AppUpdateDialogFragment.newInstance(appGuardResponse.updateUrl).apply {
                    isCancelable = false
                    show(activity.supportFragmentManager, AppUpdateDialogFragment.tag)
                }
            }
            AppGuardResponseCode.FORBIDDEN -> {
                Companion.logger().info { "checkAppStatus -> forbidden -> show dialog" }
                InitializationErrorDialogFragment.newInstance().apply {
                    isCancelable = false
                    show(activity.supportFragmentManager, InitializationErrorDialogFragment.tag)
                }
            }
        }
    }
}
