/*
 * Declares the operations the app uses on content packages. Each package is identified by a
 * content id and, where a single version is meant, a version number, matching the (id, version)
 * key of the packages table. Suspend functions do the storage, package-state and download work.
 * Listener registration, the content provider lookup and the change flows are plain calls. Package
 * changes arrive as ContentPackageEvents, storage changes as the StorageManager's StorageEvents,
 * and moves report MoveProgress.
 */
package com.raltalor.purple.android.content.manager.api

import app.content.store.PackageDownload
import app.content.store.PackageFileWithState
import com.raltalor.purple.android.content.ContentManagerListener
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.PackageBundle
import com.raltalor.purple.android.content.manager.database.Storage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Manages content packages: their storages, files and downloads.
 */
interface ContentManager {

    fun addDownloadListener(listener: ContentPackageDownloadListener)

    fun removeDownloadListener(listener: ContentPackageDownloadListener)

    fun addContentManagerListener(listener: ContentManagerListener)

    /**
     * Progress is delivered through the returned Flow as MoveProgress, counting moved packages out
     * of the given list.
     */
    suspend fun movePackages(contentPackages: List<ContentPackage>, toStorage: Storage): Flow<MoveProgress>

    suspend fun updatePackage(contentPackage: ContentPackage, packageBundles: List<PackageBundle>)

    suspend fun startDownload(contentId: String, remoteUrlString: String)

    suspend fun pauseDownload(contentId: String): Boolean

    suspend fun indexPackageNow(contentId: String)

    suspend fun addPackage(
        storageId: String,
        contentPackage: ContentPackage,
        packageBundles: List<PackageBundle>
    ): ContentPackage

    suspend fun removePackage(contentId: String, contentPackageVersion: Int)

    suspend fun getPackagesForStorage(storageId: String): List<ContentPackage>

    /**
     * Takes a fragment of a content id rather than the whole id.
     */
    suspend fun findPackageByPartialId(partialId: String): ContentPackage?

    suspend fun getAvailableStorages(): List<Storage>

    suspend fun getStorage(storageId: String): Storage?

    suspend fun getInternalStorage(): Storage

    suspend fun getStorages(): List<Storage>

    suspend fun isStorageAvailable(storage: Storage): Boolean

    fun getContentProviderForPackage(contentId: String): ContentProvider

    fun getPackageChanges(): Flow<ContentPackageEvent>

    suspend fun getPackageState(contentId: String, contentPackageVersion: Int): ContentPackageState

    suspend fun getPackage(contentId: String): ContentPackage?

    suspend fun updateDownloadTimestamp(contentId: String)

    suspend fun getPackageStateForVersion(contentId: String, contentVersion: Int): ContentPackageState

    suspend fun getPackageIds(): List<String>

    suspend fun getPackages(): List<ContentPackage>

    suspend fun getCompletePackagesForStorage(storageId: String): List<ContentPackage>

    suspend fun getDownloads(): List<PackageDownload>

    suspend fun getContentPackageFilesWithState(contentPackageId: String, version: Int): List<PackageFileWithState>

    /**
     * The parameter is a UrlProvider, which maps each PackageBundle to the HttpUrl it is
     * downloaded from; null is accepted.
     */
    fun setPackageListener(urlProvider: UrlProvider?)

    fun getPackageListener(): UrlProvider?

    fun getStorageChanges(): SharedFlow<StorageManager.StorageEvent>

    suspend fun getContentPackageDownloader(contentId: String): ContentPackageDownloader

    /**
     * Progress of [movePackages]: [movedCount] of [totalCount] packages moved.
     */
    data class MoveProgress(val isMoving: Boolean, val movedCount: Int, val totalCount: Int)
}
