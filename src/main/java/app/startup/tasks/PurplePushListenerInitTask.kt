/*
 * A named startup step that registers the push listener with the push manager. The manager is
 * taken from its provider only when the step runs, so it is not created before then.
 */
package app.startup.tasks

import app.startup.StartupTask
import com.raltalor.purple.android.push.PurplePushListener
import com.raltalor.purple.android.push.PushManager
import javax.inject.Provider

/** Registers the listener that shows received pushes as notifications. */
class PurplePushListenerInitTask(
    private val pushManagerProvider: Provider<PushManager>,
    private val purplePushListener: PurplePushListener,
) : StartupTask("PurplePushListenerInitTask") {

    override suspend fun run() {
        pushManagerProvider.get().registerPushListener(purplePushListener)
    }
}
