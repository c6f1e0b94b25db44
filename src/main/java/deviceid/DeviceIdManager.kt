package deviceid

/**
 * Gives the id of this device.
 */
interface DeviceIdManager {
    fun getDeviceId(): String

    suspend fun init()
}
