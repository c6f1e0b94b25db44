package com.raltalor.purple.android.ui.settings

import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.Storage
import issues.ContentIds
import issues.DownloadableIssueService
import issues.Issue

/**
 * An issue whose content package is kept on a storage.
 */
data class StorageIssue(val contentPackage: ContentPackage, val issue: Issue)

/**
 * The issues whose content packages are kept on [storage]; packages of issues the catalog doesn't know are skipped.
 */
suspend fun getStorageIssues(
    contentManager: ContentManager,
    downloadableIssueService: DownloadableIssueService,
    storage: Storage
): List<StorageIssue> =
    contentManager.getPackagesForStorage(storage.id).mapNotNull { contentPackage ->
        downloadableIssueService.getIssue(ContentIds.from(contentPackage.id))?.let { StorageIssue(contentPackage, it) }
    }
