package com.raltalor.purple.android.kiosk

import issues.Issue
import kotlinx.coroutines.flow.Flow

/**
 * Manages the issues of the kiosk on the device and tells when the catalog has to be refreshed.
 */
interface KioskManager {

    /** Emits whenever the catalog shown to the user may have changed (login state, app back in foreground). */
    val catalogChanges: Flow<DefaultKioskManager.CatalogChangeEvent>

    /**
     * Updates the stored content of an [Issue].
     *
     * @param silent true if no tracking events are sent
     */
    suspend fun updateIssue(issue: Issue, silent: Boolean)

    /** Deletes the content of an [Issue] the user downloaded. */
    suspend fun deleteIssue(issue: Issue)

    /** Removes an [Issue] from the device: stops its download and deletes its content. */
    suspend fun removeIssue(issue: Issue)
}
