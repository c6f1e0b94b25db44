/*
 * Serves the files of one content package, chosen by contentId, through the ContentProvider
 * interface. Before a file is opened or its path is returned, the downloader fetches it, and it is
 * then resolved under a storage directory taken from the database for the package's current
 * version. Listing and existence checks query the package file DAO. text.css is handled apart: it
 * is always reported as existing and is built on first request by joining the text-%.css files.
 * Every database or downloader call blocks the calling thread through runBlocking.
 */
package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.content.manager.database.ContentDatabase
import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.PackageFileDao
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.text.Normalizer
import kotlinx.coroutines.runBlocking
import mu.KLogging
import okio.appendingSink
import okio.buffer
import okio.source
import app.content.store.getPackageCacheDir
import app.content.store.getVersionStorageDir
import com.raltalor.purple.android.content.manager.api.ContentPackageDownloader
import com.raltalor.purple.android.content.manager.api.ContentProvider

public class DefaultContentProvider(
    private val androidContentManager: AndroidContentManager,
    private val contentPackageDownloaderProvider: suspend () -> ContentPackageDownloader,
    private val contentDatabaseProvider: suspend () -> ContentDatabase,
    private val contentId: String
) : ContentProvider {

    /**
     * Resolved once, on first use, by blocking on the suspend provider; later calls reuse the same
     * DAO.
     */
    private val packageFileDao: PackageFileDao by lazy {
        runBlocking { contentDatabaseProvider() }.packageFileDao()
    }

    private val contentPackageDownloader: ContentPackageDownloader by lazy {
        runBlocking { contentPackageDownloaderProvider() }
    }

    public companion object : KLogging()

    /**
     * @return the directory of this content package
     *
     * Additionally creates the directory if it does not exist.
     */
    override val directory: File
        get() {
            // Built from the package cache location, not from the version storage directory that
            // resolveFile uses.
            val packageDirectory = contentPackage.getPackageCacheDir(androidContentManager.applicationContext)
            packageDirectory.mkdirs()
            return packageDirectory
        }

    override fun open(filename: String): InputStream {
        // Matched case-insensitively; the merged file is built locally instead of being
        // downloaded.
        if (filename.equals("text.css", ignoreCase = true)) {
            ensureTextCss()
            return openBuffered(filename)
        } else {
            try {
                // ensure file is available
                runBlocking {
                    // Blocks until the file is present; on failure the exception is logged and
                    // rethrown, so no stream is opened.
                    contentPackageDownloader.downloadFile(filename)
                }
            } catch (e: Exception) {
                logger.warn {
                    "Could not open file '$filename' for reading: ${e.message}"
                }
                throw e
            }
            return openBuffered(filename)
        }
    }

    /**
     * @param filename the filename for the desired file, relative to [directory]
     * @return the path of the file
     */
    override fun getSourcePath(filename: String): String {
        if (filename.equals("text.css", ignoreCase = true)) {
            ensureTextCss()
        } else {
            try {
                // ensure file is available
                runBlocking {
                    contentPackageDownloader.downloadFile(filename)
                }
            } catch (ce: Exception) {
                logger.error(ce) { "getSourcePath failed for $filename: ${ce.message}" }
                throw ce
            }
        }
        // The returned path uses the NFKC-normalized name, so it can differ from the requested
        // filename.
        return resolveFile(filename).path
    }

    override fun list(): List<String> {
        // Each call reads the package again, so only files recorded for its current version are
        // listed.
        return packageFileDao.getFiles(contentId, contentPackage.version).map { it.path }
    }

    override fun exists(filename: String): Boolean {
        // text.css may not exist on disk yet but is created on first request to open() or getSourcePath()
        return if (filename.equals("text.css", ignoreCase = true)) {
            true
        } else {
            packageFileDao.findFiles(contentId, contentPackage.version, filename).isNotEmpty()
        }
    }

    /**
     * Once text.css exists it is returned as is, and its parts are not merged again.
     */
    private fun ensureTextCss() {
        val textFile = resolveFile("text.css")
        if (!textFile.exists()) {
            val packageFiles = packageFileDao.findFiles(contentId, contentPackage.version, "text-%.css")
            if (packageFiles.isEmpty()) {
                // With no parts, an empty file is created so that opening it still succeeds.
                textFile.createNewFile()
            } else {
                try {
                    // Appending is safe here because the file did not exist before this point.
                    val sink = textFile.appendingSink().buffer()
                    sink.use { destination ->
                        destination.writeUtf8("/* Merged text.css */\n")
                        for (file in packageFiles) {
                            destination.writeUtf8("\n/* Contents of ${file.path} */\n")
                            runBlocking {
                                // Each part is downloaded before it is read, in the order
                                // findFiles returns them, and its contents follow its header line.
                                contentPackageDownloader.downloadFile(file.path)
                            }
                            val source = resolveFile(file.path).source().buffer()
                            source.use { source ->
                                source.readAll(destination)
                            }
                        }
                    }
                } catch (e: Exception) {
                    logger.error(e) { "Could not create text.css: ${e.message}" }
                    // The partial file is removed; otherwise the exists check would skip
                    // rebuilding it on the next request.
                    textFile.delete()
                    throw e
                }
            }
        }
    }

    /**
     * Helper function to get the [ContentPackage] of this manager.
     */
    private val contentPackage: ContentPackage
        get() = runBlocking {
            val packageDao = contentDatabaseProvider().packageDao()
            // Read from the database on every access; an unknown contentId throws
            // IllegalStateException.
            return@runBlocking packageDao.getByContentId(contentId) ?: error("Unknown package $contentId")
        }

    /**
     * Helper function to get the directory where files of this manager are stored.
     */
    private val contentPackageDirectory: File
        get() {
            val contentPackage = contentPackage
            val storage = runBlocking {
                val storageDao = contentDatabaseProvider().storageDao()
                return@runBlocking storageDao.getStorage(contentPackage.storageId)
            } ?: error("Storage not available")
            // The path depends on contentId and version, so a version change points to a new
            // directory.
            return storage.getVersionStorageDir(contentId, contentPackage.version)
        }

    /**
     * File API will take `filename` at face value, but it may contain characters that require a normalization.
     */
    private fun resolveFile(filename: String): File = File(contentPackageDirectory, Normalizer.normalize(filename, Normalizer.Form.NFKC))

    /**
     * The caller owns the returned stream and must close it.
     */
    private fun openBuffered(filename: String): BufferedInputStream = resolveFile(filename).inputStream().buffered()

}
