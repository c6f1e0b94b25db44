/*
 * Reads the install referrer from the Play Install Referrer API at most once per process and then
 * serves the cached answer. getInstallReferrer guards a fetched flag with a mutex, so concurrent
 * callers wait for one connection. fetchInstallReferrer turns the client's callback into a
 * suspending call. A failed or disconnected lookup is cached as null too.
 */
package com.raltalor.purple.android.installreferrer

import javax.inject.Singleton
import javax.inject.Inject
import android.app.Application
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import mu.KLogging

/**
 * [InstallReferrerService] of the Play Install Referrer API; asks it once per process.
 */
@Singleton
class AndroidInstallReferrerService @Inject constructor(private val application: Application) : InstallReferrerService {

    companion object : KLogging()

    private val mutex = Mutex()

    private var installReferrer: InstallReferrerService.InstallReferrer? = null

    /**
     * Kept apart from installReferrer because null is a valid cached answer; without the flag,
     * every null result would trigger another connection.
     */
    private var fetched = false

    override suspend fun getInstallReferrer(): InstallReferrerService.InstallReferrer? = mutex.withLock {
        if (!fetched) {
            installReferrer = fetchInstallReferrer()
            fetched = true
        }
        installReferrer
    }

    private suspend fun fetchInstallReferrer(): InstallReferrerService.InstallReferrer? = suspendCancellableCoroutine { continuation ->
        val client = InstallReferrerClient.newBuilder(application).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                val referrer = try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        InstallReferrerService.InstallReferrer(client.installReferrer.installReferrer)
                    } else {
                        logger.info { "Install referrer not available: $responseCode" }
                        null
                    }
                } catch (e: Exception) {
                    logger.warn { "Could not read install referrer: ${e.message}" }
                    null
                } finally {
                    // Runs whether reading succeeded or threw, so the connection is closed before
                    // the result is handed back.
                    client.endConnection()
                }
                // The coroutine may already be cancelled or resumed by the disconnect callback;
                // resuming it twice would throw.
                if (continuation.isActive) continuation.resume(referrer)
            }

            override fun onInstallReferrerServiceDisconnected() {
                // A disconnect that arrives before setup finished ends the lookup with null.
                if (continuation.isActive) continuation.resume(null)
            }
        })
    }
}
