package com.raltalor.purple.android.core.startup.tasks

import app.startup.StartupTask
import com.raltalor.purple.android.config.PurpleDynamicConfigManager

/** Waits until the dynamic config (config.json of the app resources) is loaded. */
class InitializeDynamicConfigManager(
    private val dynamicConfigManager: PurpleDynamicConfigManager,
) : StartupTask("InitializeDynamicConfigManager") {

    override suspend fun run() {
        dynamicConfigManager.waitForLoad()
    }
}
