/*
 * Reacts to each initialization status from a flow by updating the splash fragment. Idle and
 * Initialized set the progress bar to indeterminate, and Progress animates the bar to the given
 * value. Completion or failure gives the fragment an app-status response that decides where to go
 * next. Any status not matched here is ignored.
 */
package com.raltalor.purple.android.ui.splash

import android.animation.ObjectAnimator
import com.raltalor.purple.android.core.startup.AppInitializationManager.InitializationStatus
import com.raltalor.purple.android.core.startup.tasks.InitializeAppStatus.AppStatusInitializationFailedException
import com.raltalor.purple.android.status.AppGuardResponse
import kotlinx.coroutines.flow.FlowCollector

internal class InitializationStatusCollector(
    private val fragment: SplashFragment,
) : FlowCollector<InitializationStatus> {

    override suspend fun emit(value: InitializationStatus) {
        handleStatus(value)
    }

    private suspend fun handleStatus(status: InitializationStatus) {
        when (status) {
            InitializationStatus.Idle -> {
                with(fragment.requireBinding) {
                    progressIndicator.isIndeterminate = true
                }
            }
            is InitializationStatus.Progress -> {
                with(fragment.requireBinding) {
                    progressIndicator.isIndeterminate = false
                    // Animates the "progress" property from its current value to status.progress
                    // over 300 ms, so a move from 20 to 60 slides instead of jumping.
                    ObjectAnimator
                        .ofInt(progressIndicator, "progress", status.progress)
                        .setDuration(300L)
                        .start()
                }
            }
            InitializationStatus.Initialized -> {
                fragment.requireBinding.progressIndicator.isIndeterminate = true
                // Once initialization is done, the current app status is read from the fragment's
                // manager and goes through the same check as a failure response.
                val appStatus = fragment.appStatusManager.appStatus()
                fragment.checkAppStatusResponse(appStatus)
            }
            is InitializationStatus.Error -> {
                // A failed app-status task carries its own response, which the fragment checks
                // normally. Any other exception becomes an unknown response that navigates
                // directly, skipping the check.
                when (val exception = status.exception) {
                    is AppStatusInitializationFailedException -> {
                        val response = exception.response
                        fragment.checkAppStatusResponse(response)
                    }
                    else -> {
                        val response = AppGuardResponse.unknown()
                        fragment.navigateForAppStatus(response)
                    }
                }
            }
            else -> {}
        }
    }
}
