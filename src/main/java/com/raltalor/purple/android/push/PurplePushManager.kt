/*
 * Sets up push notifications on top of a Firebase service and passes tokens and messages to
 * registered listeners. `init` checks platform support, then either registers with Firebase or
 * unregisters and deletes any stored token, depending on the config flag and the notification
 * permission. Tokens move through a state flow that starts from the persisted value. A collector
 * saves each new token and forwards it to listeners. Incoming messages go to listeners, or are
 * buffered until the first one registers. `init` must run before `registerForPushes`, because
 * `pushAvailable` stays false until then.
 */
package com.raltalor.purple.android.push

import javax.inject.Singleton
import javax.inject.Inject
import android.Manifest
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import persistence.PersistentDataService
import com.raltalor.purple.android.commons.ktx.createCoroutineScope
import com.raltalor.purple.android.config.ResourceConfig
import metadata.MetadataManager
import com.raltalor.purple.android.core.PermissionManager
import mu.KLogging
import firebase.FirebaseService
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Singleton
class PurplePushManager @Inject constructor(
    private val firebaseService: FirebaseService,
    private val appConfigurationManager: ResourceConfig,
    private val persistentDataService: PersistentDataService,
    private val metadataManager: MetadataManager,
    private val permissionManager: PermissionManager,
    dispatcherProvider: DispatcherProvider
) : PushManager, MetadataManager.MetadataListener {

    companion object : KLogging()

    private var pushAvailable = false
    private val supervisorJob = SupervisorJob()
    private val coroutineScope = createCoroutineScope(supervisorJob, dispatcherProvider.default)
    private val pushListeners = CopyOnWriteArraySet<PushManager.PushListener>()
    private val pendingMessages = mutableListOf<PushMessage>()

    /**
     * Seeded with the stored token, so once collection starts, the restored value is stored again
     * and sent to listeners before any fresh token arrives.
     */
    private val tokenFlow = MutableStateFlow<String?>(restoreRegistrationId())

    override suspend fun init() {
        // Only place `pushAvailable` is assigned, so it reflects support as checked during `init`.
        pushAvailable = firebaseService.isSupported()
        if (pushAvailable) {
            if (isPushEnabled()) {
                enablePush()
            } else {
                disablePush()
            }
        }
    }

    /**
     * Refreshes that arrive while push is disabled are dropped, and setting a value equal to the
     * current one emits nothing new.
     */
    fun onTokenRefreshed(refreshedToken: String) {
        if (isPushEnabled()) {
            logger.info { "onTokenRefreshed[refreshedToken=$refreshedToken]" }
            tokenFlow.value = refreshedToken
        }
    }

    override fun onMessageReceived(remoteMessage: PushMessage) {
        if (isPushEnabled()) {
            notifyPushListener(remoteMessage)
        }
    }

    private fun isPushEnabled(): Boolean {
        return appConfigurationManager.isPushEnabled &&
            permissionManager.hasPermission(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * With no listeners the message is queued, and the loop then runs over an empty copy. For
     * example, two messages arriving before any registration both wait in `pendingMessages`.
     */
    private fun notifyPushListener(pushMessage: PushMessage) {
        if (pushListeners.isEmpty()) {
            pendingMessages.add(pushMessage)
        }
        // Iterates a snapshot so listeners added or removed during delivery do not affect this
        // pass. Each listener's exception is logged so the remaining listeners still receive the
        // message.
        HashSet(pushListeners).forEach { pushListener: PushManager.PushListener ->
            try {
                pushListener.onPushReceived(pushMessage)
            } catch (e: Exception) {
                logger.warn { "Error in onPushReceived of $pushListener: ${e.message}" }
            }
        }
    }

    /**
     * Exceptions are not caught here, so one thrown by a listener reaches the flow's `catch`
     * block, which logs it and ends collection.
     */
    private fun notifyTokenListeners(pushToken: String) {
        val pushListeners = HashSet(pushListeners)
        for (pushListener in pushListeners) {
            pushListener.onTokenReceived(pushToken)
        }
    }

    private suspend fun disablePush() {
        // Unregistering comes first, so deleting the stored id and the Firebase token happen only
        // after registration is off.
        firebaseService.unregister()
        val registrationId = restoreRegistrationId()
        if (!registrationId.isNullOrBlank()) {
            // Push is disabled but a token is still stored, so delete it
            try {
                logger.info { "Push is disabled but registration token is stored, delete token" }
                // The local id is removed before `deleteToken`, so if that call throws, the stored
                // id is already gone and only a warning is logged.
                deleteRegistrationId()
                firebaseService.deleteToken()
            } catch (e: Exception) {
                logger.warn { "Error deleting Firebase token: ${e.message}" }
            }
        }
    }

    private suspend fun enablePush() {
        // The collector starts before the token is fetched, so the value assigned below is stored
        // and sent to listeners.
        startListeningForTokenChanges()
        metadataManager.addListener(this)
        firebaseService.register(metadataManager)
        tokenFlow.value = firebaseService.getToken()
    }

    private fun startListeningForTokenChanges() {
        tokenFlow.filterNotNull()
            .distinctUntilChanged()
            .onEach { token: String ->
                logger.debug {
                    "registerToken[token=$token]"
                }
                storeRegistrationId(token)
                notifyTokenListeners(token)
            }
            .catch { throwable: Throwable ->
                logger.error(throwable) { "Error could not register token: ${throwable.message}" }
            }
            .launchIn(coroutineScope)
    }

    private fun storeRegistrationId(registrationId: String) {
        logger.debug { "storeRegistrationId[registrationId=$registrationId]" }
        persistentDataService.putString("registration_id", registrationId)
    }

    private fun restoreRegistrationId(): String? {
        logger.debug { "restoreRegistrationId" }
        return persistentDataService.getString("registration_id", null)
    }

    private fun deleteRegistrationId() {
        logger.debug { "deleteRegistrationId" }
        persistentDataService.remove("registration_id")
    }

    override fun getMetadata(): Map<String, String?> {
        // Reports whatever token is currently persisted, which is null after `disablePush` deleted
        // it.
        return mapOf("push_registration_token" to restoreRegistrationId())
    }

    override suspend fun registerForPushes() {
        if (pushAvailable && isPushEnabled()) {
            enablePush()
        }
    }

    @Synchronized
    override fun registerPushListener(pushListener: PushManager.PushListener) {
        pushListeners.add(pushListener)
        // The listener is already in the set, so `notifyPushListener` delivers each buffered
        // message instead of queuing it again, and the buffer is then emptied.
        if (pendingMessages.isNotEmpty()) {
            pendingMessages.forEach { pushMessage ->
                notifyPushListener(pushMessage)
            }
            pendingMessages.clear()
        }
    }

    @Synchronized
    override fun unregisterPushListener(pushListener: PushManager.PushListener) {
        pushListeners.remove(pushListener)
    }
}
