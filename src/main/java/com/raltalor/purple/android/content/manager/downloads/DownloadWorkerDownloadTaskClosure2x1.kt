/*
 * Builds, only when called, a log message for a failed download from the exception's message.
 */
package com.raltalor.purple.android.content.manager.downloads

internal class DownloadWorkerDownloadTaskClosure2x1(
    private val exception: Exception
) : () -> Any? {

    override fun invoke(): Any? {
        return "Error during download: ${exception.message}"
    }
}
