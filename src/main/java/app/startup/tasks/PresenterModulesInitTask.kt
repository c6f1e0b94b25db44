package app.startup.tasks

import android.app.Application
import app.startup.StartupTask
import javax.inject.Provider
import presenter.PresenterManager

/** Starts the content presenter modules that the reader opens content with. */
class PresenterModulesInitTask(
    private val application: Application,
    private val presenterManagerProvider: Provider<PresenterManager>,
) : StartupTask("PresenterModulesInitTask") {

    override suspend fun run() {
        presenterManagerProvider.get().init()
    }
}
