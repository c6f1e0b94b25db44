/*
 * Turns each app initialization state into splash screen work. While the app is loading, it drives
 * the activity's optional progress bar. When the app is ready, it fetches the first app status and
 * passes it to the activity. When loading fails, it sends status errors to the same check, starts
 * a permission prompt for permission errors, and shows an unknown error status for everything
 * else. It reads and updates the activity's state directly, so it must only be used with a live
 * SplashActivity.
 */
package com.raltalor.purple.android.app.purple.splash

import android.animation.ObjectAnimator
import androidx.core.app.ActivityCompat
import com.raltalor.purple.android.app.exceptions.PermissionException
import com.raltalor.purple.android.app.purple.status.AppStatusResponse
import com.raltalor.purple.android.core.startup.tasks.InitializeAppStatus
import com.raltalor.purple.android.initialization.manager.AppInitializationManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.rx2.await

class StatusCollector(
    private val activity: SplashActivity
) : FlowCollector<AppInitializationManager.State> {

    /**
     * Each branch skips its progress bar changes when the activity has no bar.
     */
    override suspend fun emit(value: AppInitializationManager.State) {
        when (value) {
            AppInitializationManager.State.Initializing -> {
                activity.progressBar?.apply {
                    isIndeterminate = true
                    progress = 0
                }
            }
            is AppInitializationManager.State.Progress -> {
                activity.progressBar?.apply {
                    isIndeterminate = false
                    // Animates by reflection through the bar's progress setter from its current
                    // value; for example, 20 to 60 over 300 ms.
                    ObjectAnimator.ofInt(this, "progress", value.progress)
                        .setDuration(300)
                        .start()
                }
            }
            is AppInitializationManager.State.Ready -> {
                // The bar goes back to indeterminate while the status request suspends this
                // collector.
                activity.progressBar?.isIndeterminate = true
                // firstOrError takes the first emitted status and fails if the stream completes
                // empty; that error leaves emit uncaught.
                val statusResponse = activity.appStatusManager
                    .appStatus()
                    .firstOrError()
                    .await()
                activity.checkAppStatusResponse(statusResponse)
            }
            is AppInitializationManager.State.Failed -> {
                when (val error = value.error) {
                    is InitializeAppStatus.AppStatusInitializationFailedException -> {
                        activity.checkAppStatusResponse(error.appStatusResponse)
                    }
                    is PermissionException -> {
                        // Stored on the activity before either prompt path starts.
                        activity.setPendingPermissionException(error)
                        val permission = error.permission
                        // If a rationale is due, the fragment is shown; otherwise the system
                        // dialog is requested directly.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            val permissionFragmentTag = PermissionFragment.TAG
                            val permissionFragment = PermissionFragment.newInstance(error).apply {
                                N3(false)
                            }
                            permissionFragment.Q3(activity.supportFragmentManager, permissionFragmentTag)
                        } else {
                            // The result comes back through the activity's permission result
                            // callback.
                            ActivityCompat.requestPermissions(activity, arrayOf(permission), 1)
                        }
                    }
                    else -> {
                        // Unlike the status error branch, this fallback skips
                        // checkAppStatusResponse and shows the status fragment directly.
                        val fallbackResponse = AppStatusResponse.createUnknownErrorResponse(-1)
                        activity.showStatusFragment(fallbackResponse)
                    }
                }
            }
        }
    }
}
