/*
 * Sets up the default Firebase app, controls messaging auto-init, and fetches the messaging token
 * and installation id behind FirebaseService. It also supplies those two values as metadata to a
 * MetadataManager. register only adds this object as a listener when a FirebaseApp already exists,
 * so ensureInitialized (or isSupported) has to run first for metadata to flow. getMetadata blocks
 * the calling thread on the suspend lookups.
 */
package com.raltalor.purple.android.push

import android.app.Application

import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.messaging

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await

import metadata.MetadataManager

import mu.KLogging
import firebase.FirebaseService

/**
 * A [FirebaseService] implementation
 */
internal class DefaultFirebaseService(private val application: Application) : FirebaseService,
    MetadataManager.MetadataListener {

    /**
     * The installations instance is resolved on the first getId call, not when the service is
     * constructed.
     */
    private val firebaseInstallations = lazy { FirebaseInstallations.getInstance() }
    private val firebaseInstallationsManager
        get() = firebaseInstallations.value

    override fun register(metadataManager: MetadataManager) {
        val applications = FirebaseApp.getApps(application)
        // With no FirebaseApp present, register silently does nothing.
        if (applications.isNotEmpty()) {
            metadataManager.addListener(this)
        }
    }

    /**
     * Unregistering only turns messaging auto-init off.
     */
    override fun unregister() {
        disableAutoInit()
    }

    /**
     * Checking support initializes the default FirebaseApp as a side effect when none exists yet.
     */
    override fun isSupported(): Boolean = ensureInitialized()

    override fun disableAutoInit() {
        Firebase.messaging.setAutoInitEnabled(false)
    }

    override fun ensureInitialized(): Boolean {
        val applications = FirebaseApp.getApps(application)
        if (applications.isEmpty()) {
            FirebaseApp.initializeApp(application)
        }
        return isInitialized()
    }

    override suspend fun deleteToken() {
        // Auto-init is turned off before deleting so that messaging does not generate a new token
        // on its own afterwards.
        Firebase.messaging.setAutoInitEnabled(false)
        Firebase.messaging.deleteToken().await()
    }

    override suspend fun getToken(): String {
        val token = Firebase.messaging.token.await()
        // A null token from the task is returned as an empty string.
        return token.orEmpty()
    }

    override fun enableAutoInit() {
        Firebase.messaging.setAutoInitEnabled(true)
    }

    override fun isInitialized(): Boolean {
        val applications = FirebaseApp.getApps(application)
        return applications.isNotEmpty()
    }

    suspend fun getId(): String {
        return firebaseInstallationsManager.id.await().orEmpty()
    }

    override fun getMetadata(): Map<String, String?> =
        /**
         * Fetches the installation id and the messaging token blocking; any failure results in an empty map.
         */
        @Suppress("TooGenericExceptionCaught")
        try {
            // The id is fetched first and then the token, each in its own runBlocking. If either
            // lookup fails, both values are lost.
            mapOf(
                FIREBASE_INSTANCE_ID_METADATA_KEY to runBlocking { getId() },
                FIREBASE_INSTANCE_TOKEN_METADATA_KEY to runBlocking { getToken() },
            )
        } catch (e: Exception) {
            emptyMap()
        }

    companion object : KLogging() {

        private const val FIREBASE_INSTANCE_TOKEN_METADATA_KEY = "firebase_instance_token"
        private const val FIREBASE_INSTANCE_ID_METADATA_KEY = "firebase_instance_id"
    }
}
