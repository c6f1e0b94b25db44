package firebase

import metadata.MetadataManager

/**
 * Firebase for the app: its initialization, the messaging token and its auto-init.
 */
interface FirebaseService {
    fun register(metadataManager: MetadataManager)

    fun unregister()

    fun isSupported(): Boolean

    fun isInitialized(): Boolean

    fun ensureInitialized(): Boolean

    fun enableAutoInit()

    fun disableAutoInit()

    suspend fun deleteToken()

    suspend fun getToken(): String
}
