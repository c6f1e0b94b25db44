package com.raltalor.purple.android.content.manager.api

import com.raltalor.purple.android.content.manager.database.ContentPackage

/**
 * Listener for the downloads of content packages.
 */
interface ContentPackageDownloadListener {

    fun onPackageDownloadStarted(
        contentPackageDownloader: ContentPackageDownloader,
        contentPackage: ContentPackage
    ) {
    }

    fun onPackageDownloadFinished(
        contentPackageDownloader: ContentPackageDownloader,
        contentPackage: ContentPackage
    ) {
    }

    fun onPackageDownloadFailed(
        contentPackageDownloader: ContentPackageDownloader,
        contentPackage: ContentPackage,
        throwable: Throwable
    ) {
    }

    /**
     * @param percentage current download progress
     * @param bytesPerSecond download speed in bytes per second
     * @param remainingSeconds estimated remaining download time in seconds
     */
    fun onDownloadProgress(
        contentPackage: ContentPackage,
        percentage: Int,
        bytesPerSecond: Long,
        remainingSeconds: Long
    ) {
    }
}
