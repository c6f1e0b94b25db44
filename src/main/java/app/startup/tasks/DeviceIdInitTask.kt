package app.startup.tasks

import app.startup.StartupTask
import deviceid.DeviceIdManager
import javax.inject.Provider

/** Initializes the device id (and adds it to the metadata). */
class DeviceIdInitTask(
    private val deviceIdManagerProvider: Provider<DeviceIdManager>,
) : StartupTask("DeviceIdInitTask") {

    override suspend fun run() {
        deviceIdManagerProvider.get().init()
    }
}
