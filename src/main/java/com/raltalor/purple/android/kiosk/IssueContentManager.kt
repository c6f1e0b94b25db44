/*
 * Declares the contract for issue content kept in one or more storages: listing, downloading,
 * pausing, updating, deleting and observing content state. The default methods build on the
 * abstract ones. They pick the current storage from the default or the first one listed, route
 * issue observation by content id and version, and delete several issues one at a time.
 */
package com.raltalor.purple.android.kiosk

import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.Storage
import contentstate.ContentState
import contentstate.IssueStateListener
import kotlinx.coroutines.flow.Flow
import issues.ContentIds
import issues.Issue
import com.raltalor.purple.android.content.manager.api.ContentProvider
import app.content.store.PackageDownload

interface IssueContentManager {

    suspend fun getStorages() : List<Storage>

    suspend fun getStorage(id: String) : Storage?

    suspend fun getDefaultStorage() : Storage?

    fun getContentProvider(contentId: String) : ContentProvider

    suspend fun getContentIds() : List<String>

    /**
     * Each content id goes through ContentIds.from, and ids that map to the same value appear
     * once, in order of first occurrence.
     */
    suspend fun getLocalIssueIds() : List<String> = getContentIds().map { ContentIds.from(it) }.distinct()

    fun observeContentState(contentId: String, version: Int) : Flow<ContentState>

    suspend fun getIssueState(contentId: String, version: Int) : ContentState

    suspend fun getIssueList() : List<PackageDownload>

    suspend fun downloadIssue(issue: Issue, silent: Boolean)

    suspend fun downloadIssueDefault(issue: Issue) {
        downloadIssue(issue = issue, silent = false)
    }

    suspend fun pauseDownload(issue: Issue, silent: Boolean = false)

    suspend fun deleteIssue(issue: Issue)

    /**
     * Updates an [Issue] in the storage.
     *
     * @param issue an updated [Issue]
     */
    suspend fun updateIssue(issue: Issue, silent: Boolean)

    suspend fun getContentPackage(issueId: String) : ContentPackage?

    suspend fun getContentPackages() : List<ContentPackage>

    /**
     * Stores the issue in the current storage without regenerating the token, so it fails whenever
     * getCurrentStorage fails.
     */
    suspend fun addOrUpdateIssue(issue: Issue): Boolean? {
        return addOrUpdateIssue(getCurrentStorage(), issue, false)
    }

    suspend fun deleteIssues(issues: List<Issue>) {
        // Deletes run one after another in list order; if one throws, the later issues are not
        // deleted.
        issues.forEach { deleteIssue(it) }
    }

    suspend fun addOrUpdateIssue(preferredStorage: Storage?, issue: Issue, regenerateToken: Boolean): Boolean

    suspend fun deleteContent(contentId: String)

    suspend fun isStorageValid(storage: Storage): Boolean

    /**
     * If there is no default storage and getStorages is empty, first() throws
     * NoSuchElementException.
     */
    suspend fun getCurrentStorage() : Storage = getDefaultStorage() ?: getStorages().first()

    suspend fun getPackagesInStorage(storage: Storage) : List<ContentPackage>

    fun observeIssue(issue: Issue) : Flow<ContentState> {
        return observeContentState(issue.contentId, issue.version)
    }

    fun addIssueStateListener(issueStateListener: IssueStateListener)

    fun onCreate()
}
