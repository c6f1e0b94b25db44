/*
 * Helpers that map content packages to directories and check downloaded files against their
 * checksums. Cache paths are built as cacheDir/content/<id>/<version>, and storage paths as
 * <storage directory>/<id>/<version>. Checksum verification needs hasChecksum to hold first; it
 * then hashes the whole file and compares hex digests.
 */
package app.content.store

import android.content.Context
import com.raltalor.purple.android.content.manager.database.ChecksumType
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.PackageBundle
import com.raltalor.purple.android.content.manager.database.Storage
import java.io.File
import okio.HashingSource
import okio.blackholeSink
import okio.buffer
import okio.source

/**
 * Streams the file through an okio hashing source into a sink that discards the bytes, so only the
 * digest is kept, then compares its hex form with the stored checksum.
 */
internal fun PackageFile.verifyChecksum(file: File): Boolean {
    // Throws IllegalStateException when the type is NONE or the checksum is null or blank, so
    // callers should test hasChecksum first.
    check(hasChecksum()) { "No checksum available" }
    val hashSource: HashingSource = when (checksumType) {
        ChecksumType.MD5 -> HashingSource.md5(file.source())
        ChecksumType.SHA1 -> HashingSource.sha1(file.source())
        ChecksumType.SHA256 -> HashingSource.sha256(file.source())
        ChecksumType.NONE -> error("No checksum")
    }
    // use closes the buffered source, and with it the file source, even if reading throws.
    hashSource.buffer().use { source ->
        source.readAll(blackholeSink())
    }
    return hashSource.hash.hex() == checksum
}

/**
 * Gets the cache directory of this [ContentPackage].
 */
internal fun ContentPackage.getPackageCacheDir(
    context: Context,
): File {
    return context.getContentCacheDir(
        contentId = id,
        version = version
    )
}

internal fun Context.getContentCacheDir(
    contentId: String,
    version: Int,
): File {
    // For id "abc" and version 3 this resolves to <cacheDir>/content/abc/3.
    return File(
        File(
            File(cacheDir, "content"),
            contentId
        ),
        version.toString()
    )
}

/**
 * Gets the base directory of all the content packages for the provided [contentId].
 */
internal fun Storage.getStorageContentDir(contentId: String) = File(directory, contentId)

/**
 * Gets the [File] base directory of the provided [ContentPackage] within the provided [Storage].
 */
internal fun Storage.getPackageStorageDir(contentPackage: ContentPackage) =
    getVersionStorageDir(contentPackage.id, contentPackage.version)

/**
 * Gets the [File] base directory of the provided [contentId] and
 * [version] within the provided [Storage].
 */
internal fun Storage.getVersionStorageDir(contentId: String, version: Int) =
    File(getStorageContentDir(contentId), version.toString())

/**
 * Both parts are required: a checksum value marked NONE, or a type without a value, counts as no
 * checksum.
 */
internal fun PackageFile.hasChecksum(): Boolean =
    checksumType != ChecksumType.NONE && !checksum.isNullOrBlank()

internal fun PackageBundle.isPkar(): Boolean {
    val file = File(fileName)
    return file.extension.equals("pkar", ignoreCase = true)
}

internal fun PackageFileWithState.toPackageFile(): PackageFile {
    return PackageFile(
        bundleId = bundleId,
        path = path,
        size = size,
        state = state,
        priority = priority,
        metadataFile = metadataFile,
        checksum = checksum,
        checksumType = checksumType,
    )
}
