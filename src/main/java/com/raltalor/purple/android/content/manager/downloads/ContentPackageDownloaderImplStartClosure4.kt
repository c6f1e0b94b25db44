/*
 * Suspend lambda that prepares the downloader's download and then marks its content package QUEUED
 * in the package store.
 */
package com.raltalor.purple.android.content.manager.downloads

import com.raltalor.purple.android.content.DownloadState
import kotlinx.coroutines.CoroutineScope

internal class ContentPackageDownloaderImplStartClosure4(
    private val downloader: ContentPackageDownloaderImpl
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        downloader.prepareDownload()
        // Reached only if prepareDownload returns without throwing.
        downloader.packageStore().setDownloadState(downloader.contentPackage, DownloadState.QUEUED)
    }
}
