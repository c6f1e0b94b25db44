package app.startup.tasks

import app.startup.StartupTask
import com.raltalor.purple.android.push.PushManager
import javax.inject.Provider

/** Initializes push: enables or disables it as configured. */
class PushManagerInitTask(
    private val pushManagerProvider: Provider<PushManager>,
) : StartupTask("PushManagerInitTask") {

    override suspend fun run() {
        pushManagerProvider.get().init()
    }
}
