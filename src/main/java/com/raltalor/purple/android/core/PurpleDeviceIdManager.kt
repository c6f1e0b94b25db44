/*
 * Supplies a device identifier, computed once per instance, and reports it as metadata. The id
 * comes from the Android secure id if that is valid, otherwise from the value stored under the
 * deviceIdKey resource, otherwise from a new random hex id that is then stored. init registers the
 * manager as a MetadataManager listener, and getMetadata returns the id under device_id.
 */
package com.raltalor.purple.android.core

import javax.inject.Singleton
import javax.inject.Inject
import android.app.Application
import android.provider.Settings
import com.raltalor.purple.android.R
import deviceid.DeviceIdManager
import metadata.MetadataManager
import persistence.PersistentDataService
import java.math.BigInteger
import java.security.SecureRandom

@Singleton
class PurpleDeviceIdManager @Inject constructor(
        private val application: Application,
        private val persistentDataService: PersistentDataService,
        private val metadataManager: MetadataManager
) : DeviceIdManager, MetadataManager.MetadataListener {

    /**
     * Lazy, so the Settings read and any storage write happen only on the first call to
     * getDeviceId or getMetadata.
     */
    private val _deviceId: String by lazy {
        loadOrCreateDeviceId()
    }

    private fun generateRandomId(): String {
        // BigInteger drops leading zeros, so the hex string has at most 16 digits and may be
        // shorter.
        return BigInteger(64, SecureRandom()).toString(16)
    }

    // Falls back to the persisted id and then to a newly generated one when the Android id is unusable.
    private fun loadOrCreateDeviceId(): String {
        var id: String? = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        if (isInvalidId(id)) {
            id = loadPersistedId()
            if (isInvalidId(id)) {
                id = generateRandomId()
                savePersistedId(id)
            }
        }

        // This cannot be null here, because every path either passed isInvalidId or generated a
        // new string.
        return id!!
    }

    private fun isInvalidId(id: String?): Boolean {
        return id == null || "9774d56d682e549c" == id || id.length < 15
    }

    private fun loadPersistedId(): String? {
        return persistentDataService.getString(application.getString(R.string.deviceIdKey), null)
    }

    private fun savePersistedId(id: String) {
        persistentDataService.putString(application.getString(R.string.deviceIdKey), id)
    }

    override fun getDeviceId(): String {
        return _deviceId
    }

    override suspend fun init() {
        metadataManager.addListener(this)
    }

    override fun getMetadata(): Map<String, String?> {
        return  mapOf(Pair("device_id", _deviceId))
    }

    companion object
}
