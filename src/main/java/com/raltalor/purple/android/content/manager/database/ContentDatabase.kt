package com.raltalor.purple.android.content.manager.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.content.store.ChecksumTypeConverter
import app.content.store.DownloadStateConverter
import app.content.store.FailureCauseConverter
import app.content.store.FileStateConverter
import app.content.store.PackageDownload
import app.content.store.PackageFile
import app.content.store.PackageInstallStateConverter
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable

/**
 * Room database `content.db` of the content manager: storages, packages, their bundles, files and downloads.
 */
@Database(
    entities = [
        Storage::class,
        ContentPackage::class,
        PackageBundle::class,
        PackageFile::class,
        PackageDownload::class,
    ],
    version = 7,
    exportSchema = false,
)
@TypeConverters(
    ChecksumTypeConverter::class,
    DownloadStateConverter::class,
    FailureCauseConverter::class,
    FileStateConverter::class,
    PackageInstallStateConverter::class,
)
abstract class ContentDatabase : RoomDatabase() {

    abstract fun storageDao(): StorageDao

    abstract fun packageDao(): PackageDao

    abstract fun packageBundleDao(): PackageBundleDao

    abstract fun packageFileDao(): PackageFileDao

    abstract fun downloadDao(): PackageDownloadDao

    /** The state of every download, anew on each change. */
    fun observeDownloads(): Observable<List<DownloadProgress>> = downloadDao().observeDownloadProgress().asObservable()

    /** The download item (id and title) of the content package [contentPackageId], or null; blocks. */
    fun findContentPackage(contentPackageId: String): DownloadItem? = packageDao().findDownloadItem(contentPackageId)
}
