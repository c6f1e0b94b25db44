/*
 * Single stateless function object that maps a package file entry to its size, which may be null.
 */
package com.raltalor.purple.android.content.manager.downloads

import app.content.store.PackageFileWithState

internal object ContentPackageDownloaderImplUpdateDownloadProgressTotalExpectedSizeClosure : (PackageFileWithState) -> Long? {
    override fun invoke(it: PackageFileWithState): Long? {
        return it.size
    }
}
