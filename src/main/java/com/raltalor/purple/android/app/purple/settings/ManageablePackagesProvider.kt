package com.raltalor.purple.android.app.purple.settings

import app.content.store.getPackageStorageDir
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.ui.settings.StorageIssue
import com.raltalor.purple.android.ui.settings.getStorageIssues
import io.reactivex.Observable
import io.reactivex.Single
import issues.DownloadableIssueService
import java.io.File
import kotlinx.coroutines.rx2.rxSingle

/**
 * The content packages the settings screen manages (moves, deletes, counts): those of the issues the catalog knows
 * (see [getStorageIssues]).
 */
object ManageablePackagesProvider {

    /** The [StorageUsageInfo] of each of the [storages]. */
    fun getStorageUsageInfos(
        storages: Single<List<Storage>>,
        contentManager: ContentManager,
        downloadableIssueService: DownloadableIssueService
    ): Observable<List<StorageUsageInfo>> = storages.storageUsages(contentManager, downloadableIssueService)
}

/** The [StorageUsageInfo] of each of the storages. */
fun Single<List<Storage>>.storageUsages(
    contentManager: ContentManager,
    downloadableIssueService: DownloadableIssueService
): Observable<List<StorageUsageInfo>> =
    flatMap { storages ->
        rxSingle {
            storages.map { storage ->
                StorageUsageInfo(
                    storage,
                    getStorageIssues(contentManager, downloadableIssueService, storage).size,
                    File(storage.directory).usableSpace
                )
            }
        }
    }.toObservable()

/** [storageUsages] under its other name. */
fun Single<List<Storage>>.toStorageUsageInfos(
    contentManager: ContentManager,
    downloadableIssueService: DownloadableIssueService
): Observable<List<StorageUsageInfo>> = storageUsages(contentManager, downloadableIssueService)

/** The issues whose packages are kept on [storage]. */
fun manageablePackages(
    contentManager: ContentManager,
    downloadableIssueService: DownloadableIssueService,
    storage: Storage
): Single<List<StorageIssue>> = rxSingle { getStorageIssues(contentManager, downloadableIssueService, storage) }

/** The issues whose packages are kept on [storage], each with the size of its package files in bytes. */
fun manageablePackagesWithSize(
    contentManager: ContentManager,
    downloadableIssueService: DownloadableIssueService,
    storage: Storage
): Single<List<Pair<StorageIssue, Long>>> =
    manageablePackages(contentManager, downloadableIssueService, storage).map { issues ->
        issues.map { issue ->
            issue to storage.getPackageStorageDir(issue.contentPackage).walk().filter { it.isFile }.sumOf { it.length() }
        }
    }
