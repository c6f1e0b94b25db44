/*
 * Lazily builds a message tagging a captured completion flag with the downloader's content package
 * id, only when invoked.
 */
package com.raltalor.purple.android.content.manager.downloads

internal class ContentPackageDownloaderImplUpdateDownloadProgressAndStateClosure2(
    private val downloader: ContentPackageDownloaderImpl,
    private val it: Boolean
) : () -> Any {
    override fun invoke(): Any {
        return "[${downloader.contentPackage.id}] Complete: $it"
    }
}
