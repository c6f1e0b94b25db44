/*
 * Lazily builds a text message from a captured exception's message, only when invoked; a null
 * message appears as "null".
 */
package com.raltalor.purple.android.content.manager.downloads

internal class ContentPackageDownloaderImplStartClosure5(private val exception: java.lang.Exception) : () -> Any {
    override fun invoke(): Any {
        return "Exception during download: ${exception.message}"
    }
}
