/*
 * A named startup step that passes the metadata manager to the Firebase service's register call;
 * the manager is taken from its provider only when the step runs.
 */
package app.startup.tasks

import app.startup.StartupTask
import firebase.FirebaseService
import javax.inject.Provider
import metadata.MetadataManager

/** Adds Firebase's installation id and token to the metadata. */
class FirebaseMetadataInitTask(
    private val firebaseService: FirebaseService,
    private val metadataManagerProvider: Provider<MetadataManager>,
) : StartupTask("FirebaseMetadataInitTask") {

    override suspend fun run() {
        firebaseService.register(metadataManagerProvider.get())
    }
}
