/*
 * Lazily builds a message tagging a captured integer progress value with the downloader's content
 * package id, only on invocation.
 */
package com.raltalor.purple.android.content.manager.downloads

internal class ContentPackageDownloaderImplUpdateDownloadProgressClosure2(
    private val downloader: ContentPackageDownloaderImpl,
    private val it: Int
) : () -> Any {
    override fun invoke(): Any {
        return "[${downloader.contentPackage.id}] Progress: $it"
    }
}
