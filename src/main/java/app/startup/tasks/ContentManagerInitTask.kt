package app.startup.tasks

import android.app.Application
import app.startup.StartupTask
import com.raltalor.purple.android.content.manager.AndroidContentManager

/** Initializes the content manager: its storages and its database of downloaded packages. */
class ContentManagerInitTask(
    private val application: Application,
) : StartupTask("ContentManagerInitTask") {

    override suspend fun run() {
        AndroidContentManager.getInstance(application).initialize()
    }
}
