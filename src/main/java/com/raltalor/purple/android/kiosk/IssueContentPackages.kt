package com.raltalor.purple.android.kiosk

import com.raltalor.purple.android.content.PackageInstallState
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.PackageBundle
import com.raltalor.purple.android.content.manager.database.Storage
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * The bundle an issue's content package is downloaded from: its package archive `<contentId>.pkar`, whose URL
 * the content manager's [com.raltalor.purple.android.content.manager.api.UrlProvider] gives.
 */
internal fun issuePackageBundle(contentId: String, version: Int) = PackageBundle(
    id = "$contentId-$version",
    fileName = "$contentId.pkar",
    expectedSize = 0,
    contentPackageId = contentId,
    contentPackageVersion = version,
)

/**
 * Adds the content package [contentId] in [version] to [preferredStorage] (or the internal storage), or updates
 * the stored package of [contentId] to [version].
 *
 * @param regenerateToken asked for a fresh download token; the URL (with its token) is asked of the UrlProvider
 * anew whenever the archive is read, so nothing more is done for it here
 * @return true if a package was added or updated
 */
internal suspend fun ContentManager.addOrUpdateContentPackage(
    contentId: String,
    version: Int,
    preferredStorage: Storage?,
    regenerateToken: Boolean,
): Boolean {
    val stored = getPackage(contentId)
    val bundles = listOf(issuePackageBundle(contentId, version))
    return when {
        stored == null -> {
            val storage = preferredStorage ?: getInternalStorage()
            logger.debug { "Adding content package $contentId in version $version to ${storage.id}" }
            addPackage(
                storage.id,
                ContentPackage(contentId, version, contentId, storage.id, PackageInstallState.UNKNOWN),
                bundles,
            )
            true
        }

        stored.version != version -> {
            logger.debug { "Updating content package $contentId from version ${stored.version} to $version" }
            // the update indexes the new version's files: what it does not take over from the old one is downloaded
            updatePackage(stored.copy(version = version, installState = PackageInstallState.INCOMPLETE), bundles)
            true
        }

        else -> false
    }
}

/**
 * Starts the download of the content package [contentId], which must have been added in [version].
 *
 * @param operationId groups the downloads started together
 */
internal suspend fun ContentManager.startDownload(contentId: String, version: Int, operationId: String? = null) {
    val stored = getPackage(contentId)
    check(stored != null && stored.version == version) {
        "Content package $contentId in version $version was not added (stored: ${stored?.version})"
    }
    val url = checkNotNull(getPackageListener()) { "No UrlProvider set" }.urlFor(issuePackageBundle(contentId, version))
    logger.debug { "Starting download of $contentId in version $version (operation $operationId)" }
    startDownload(contentId, url.toString())
}
