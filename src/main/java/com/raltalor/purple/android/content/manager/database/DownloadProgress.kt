package com.raltalor.purple.android.content.manager.database

import com.raltalor.purple.android.content.DownloadState

/**
 * The [state] of the download of the content package [contentPackageId].
 */
data class DownloadProgress(
    val contentPackageId: String,
    val state: DownloadState,
)
