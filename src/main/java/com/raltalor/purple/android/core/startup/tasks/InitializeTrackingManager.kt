/*
 * Startup task that gets the TrackingManager from its Provider only when the task runs, then
 * initializes it.
 */
package com.raltalor.purple.android.core.startup.tasks

import com.raltalor.purple.android.tracking.TrackingManager
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.startup.StartupTask

class InitializeTrackingManager(
    private val trackingManagerProvider: Provider<TrackingManager>,
) : StartupTask("InitializeTrackingManager") {

    override suspend fun run() {
        // init runs on the main dispatcher, whichever dispatcher called run.
        withContext(Dispatchers.Main) {
            trackingManagerProvider.get().init()
        }
    }
}
