package com.raltalor.purple.android.content.manager.database

/**
 * An item of the download queue: the content package [id] with its display [title].
 */
data class DownloadItem(
    val id: String,
    val title: String,
)
