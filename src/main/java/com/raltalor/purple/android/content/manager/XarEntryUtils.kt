/*
 * Extension helpers that give XAR entries bundle-specific file names, a file test and a database
 * checksum type.
 */
package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.content.manager.database.ChecksumType
import com.raltalor.xar.XarEntry
import com.raltalor.xar.toc.model.ChecksumAlgorithm
import java.io.File

/**
 * For a content package entry with name "a/data.bin" and bundle "7" this gives "data-7.bin",
 * dropping the directory; other entries keep their name, which must be non-null.
 */
internal fun XarEntry.toBundleFileName(bundleId: String): String = if (isContentPackageEntry) {
    File(name).let {
        "${it.nameWithoutExtension}-${bundleId}.${it.extension}"
    }
} else name!!

internal fun XarEntry.isFile(): Boolean = !isDirectory()

internal val XarEntry.isContentPackageEntry: Boolean get() = isEssentialFile(name)

/**
 * Converts an XAR checksum algorithm to the database specific [ChecksumType] type.
 */
internal fun ChecksumAlgorithm?.toChecksumType(): ChecksumType =
        when (this) {
            // SHA1 and MD5 map directly; null or any other algorithm becomes NONE.
            ChecksumAlgorithm.SHA1 -> ChecksumType.SHA1
            ChecksumAlgorithm.MD5 -> ChecksumType.MD5
            else -> ChecksumType.NONE
        }
