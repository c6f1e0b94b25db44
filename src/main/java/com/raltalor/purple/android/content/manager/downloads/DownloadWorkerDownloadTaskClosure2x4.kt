/*
 * Supplies, on demand, a log message saying that the download of this content package stopped for
 * lack of free space.
 */
package com.raltalor.purple.android.content.manager.downloads

import com.raltalor.purple.android.content.manager.database.ContentPackage

internal class DownloadWorkerDownloadTaskClosure2x4(
    private val contentPackage: ContentPackage
): () -> Any? {

    override fun invoke(): Any? {
        return "[${contentPackage.id}] Download aborted due to low free space"
    }
}
