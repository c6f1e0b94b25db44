package com.raltalor.purple.android.content.manager.api

import kotlinx.coroutines.flow.Flow

/**
 * Downloads the files of one content package.
 */
interface ContentPackageDownloader {

    /** Emits whether a download of the package is running. */
    val isDownloading: Flow<Boolean>

    /** Downloads all missing files of the package. */
    suspend fun download()

    /** Makes sure the file [fileName] of the package is stored, downloading it if needed. */
    suspend fun downloadFile(fileName: String)
}
