package com.raltalor.purple.android.core.startup.tasks

import app.startup.StartupTask
import com.raltalor.purple.android.resources.PurpleAppResourcesManager
import javax.inject.Provider

/** Installs the app resources if the server has newer ones. */
class DownloadAppResources(
    private val appResourcesManagerProvider: Provider<PurpleAppResourcesManager>,
) : StartupTask("DownloadAppResources") {

    override suspend fun run() {
        appResourcesManagerProvider.get().sync(mandatory = false)
    }
}
