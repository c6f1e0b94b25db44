package com.raltalor.purple.android.content.manager

/**
 * Callback of the [AndroidContentManager] handed to the [PackageStore] while indexing the files of a package:
 * it answers the sizes of the files listed in the package archives.
 */
interface PackageDownloadCallback : FileIndex
