/*
 * Supplies, when called, a log message for an unexpected download failure, tagged with the package
 * id in brackets, plus the exception message.
 */
package com.raltalor.purple.android.content.manager.downloads

import com.raltalor.purple.android.content.manager.database.ContentPackage

internal class DownloadWorkerDownloadTaskClosure2x7(
    private val contentPackage: ContentPackage,
    private val exception: Exception
) : () -> Any? {

    override fun invoke(): Any? {
        return "[${contentPackage.id}] Unknown error during download: ${exception.message}"
    }
}
