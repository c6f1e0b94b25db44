package persistence

import android.app.Application
import com.raltalor.purple.android.R
import deviceid.DeviceIdManager

/**
 * The features of the app that its own resources switch on or off.
 */
class AppConfiguration(
    private val application: Application,
    persistentDataService: PersistentDataService,
    deviceIdManager: DeviceIdManager
) {
    fun isAppSharingEnabled(): Boolean = application.resources.getBoolean(R.bool.app_sharing_enabled)
}
