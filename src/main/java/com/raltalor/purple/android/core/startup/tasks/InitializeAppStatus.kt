/*
 * Startup task that asks the AppStatusManager for the status and throws with the whole response
 * attached unless its code is OK.
 */
package com.raltalor.purple.android.core.startup.tasks

import app.startup.StartupTask
import com.raltalor.purple.android.status.AppGuardResponse
import com.raltalor.purple.android.status.AppGuardResponseCode
import com.raltalor.purple.android.status.AppStatusManager
import javax.inject.Provider

/** Fetches the app status; the startup stops unless the app may be used. */
class InitializeAppStatus(
    private val appStatusManagerProvider: Provider<AppStatusManager>,
) : StartupTask("InitializeAppStatus") {

    override suspend fun run() {
        val response = appStatusManagerProvider.get().appStatus()
        if (response.code != AppGuardResponseCode.OK) {
            throw AppStatusInitializationFailedException(response)
        }
    }

    /**
     * Carries the response, so whoever receives the Error status can read the code that stopped
     * the startup.
     */
    class AppStatusInitializationFailedException(val response: AppGuardResponse) :
        Exception("App status: ${response.code}")
}
