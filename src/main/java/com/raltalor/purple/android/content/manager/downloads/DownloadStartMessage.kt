package com.raltalor.purple.android.content.manager.downloads

import com.raltalor.purple.android.content.manager.database.DownloadItem

/**
 * Message function for the start of a download.
 *
 * @param item The [DownloadItem] whose download started.
 */
private class DownloadStartMessage(private val item: DownloadItem) : () -> Any {
    override fun invoke() = "[${item.id}] onDownloadStart"
}
