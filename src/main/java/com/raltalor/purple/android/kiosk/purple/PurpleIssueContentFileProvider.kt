/*
 * Serves issue content files read-only to other apps through the ContentProvider interface,
 * resolving each URI to a local file. onCreate pulls the issue service and the content manager
 * from the application's kiosk context. query, getType and openFile then rely on getFileForUri and
 * getIssuePath, which treat the first path segment as the issue id and the remaining segments as a
 * path inside that issue's content. Inserts, updates and deletes always throw
 * UnsupportedOperationException.
 */
package com.raltalor.purple.android.kiosk.purple

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.raltalor.purple.android.PurpleApplication
import com.raltalor.purple.android.common.util.ContentQueryFlags
import com.raltalor.purple.android.core.ContextServices
import com.raltalor.purple.android.core.IssueContentSource
import m.c
import java.io.File
import java.io.FileNotFoundException

class PurpleIssueContentFileProvider : ContentProvider(), IssueContentSource {

    private lateinit var contentManager: ContextServices // lifecycle guaranteed

    private lateinit var downloadableIssueService: DownloadableIssueService // lifecycle guaranteed

    override fun onCreate(): Boolean {
        // Fails with IllegalStateException when the provider has no context.
        val context = context ?: error("Required value was null.")
        // The application context must be a PurpleApplication, or the cast throws
        // ClassCastException. Both lateinit fields are assigned only here, so getFileForUri
        // depends on onCreate having run first.
        val kioskContext = (context.applicationContext as PurpleApplication).appComponent.kioskContext
        contentManager = kioskContext.issueContentManager
        downloadableIssueService = kioskContext.downloadableIssueService
        return true
    }

    /*
     * ContentProvider functions
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // In compat mode a null projection gets a one-column cursor whose display name is just the
        // URI's last segment, with no issue lookup or file resolution; a path ending in
        // pages/1.jpg yields "1.jpg".
        if (ContentQueryFlags.isCompatMode() && projection == null) {
            val compatCursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME), 1)
            compatCursor.addRow(arrayOf(uri.lastPathSegment))
            return compatCursor
        }
        val cols = projection ?: DEFAULT_PROJECTION
        // The file is resolved before the row is filled, so an unknown issue id makes query throw
        // FileNotFoundException.
        val file = getFileForUri(uri)
        val columnNames = arrayOfNulls<String>(cols.size)
        val row = arrayOfNulls<Any>(cols.size)

        // Only DISPLAY_NAME and SIZE are filled; any other requested column keeps a null value in
        // the row. File.length() returns 0 when the resolved file does not exist.
        cols.forEachIndexed { index, col ->
            when (col) {
                OpenableColumns.DISPLAY_NAME -> {
                    columnNames[index] = OpenableColumns.DISPLAY_NAME
                    row[index] = file.name
                }
                OpenableColumns.SIZE -> {
                    columnNames[index] = OpenableColumns.SIZE
                    row[index] = file.length()
                }
            }
        }

        // The cursor uses the requested column names in their given order and holds exactly one
        // row.
        val cursor = MatrixCursor(cols, 1)
        cursor.addRow(row)
        return cursor
    }

    override fun getType(uri: Uri): String? {
        return try {
            // Only the extension of the in-issue path is used, so no issue is loaded:
            // "pages/1.jpg" gives "jpg", and an extension the map does not know falls back to
            // application/octet-stream.
            val path = getIssuePath(uri)
            val extension = File(path).extension
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                ?: "application/octet-stream"
        } catch (e: Exception) {
            // Any failure is turned into a null type, for example subList throwing on a URI with
            // no path segments.
            null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("No external inserts")
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        // Delegates to the three-argument overload with no cancellation signal.
        return openFile(uri, mode, null)
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(
        uri: Uri,
        mode: String,
        signal: CancellationSignal?
    ): ParcelFileDescriptor {
        val file = getFileForUri(uri)
        // The file is always opened read-only, whatever mode the caller passes, and the signal is
        // never consulted.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        throw UnsupportedOperationException("No external updates")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("No external deletes")
    }

    /**
     * Map the request uri into a file object
     *
     * - The first path segment is the issue id, used to load the issue via [downloadableIssueService]
     * - The remaining path segments are resolved against the issue's content by [contentManager]
     *
     * Throws [FileNotFoundException] if the issue cannot be found.
     *
     * @return A file object
     */
    private fun getFileForUri(uri: Uri): File {
        // Throws IndexOutOfBoundsException if the URI has no path segments.
        val issueId = uri.pathSegments[0]
        val uriPath = getIssuePath(uri)
        // blockingGet waits on the calling thread until the issue load finishes. An error from the
        // load is rethrown as is, rather than turned into FileNotFoundException.
        val issue = downloadableIssueService.loadIssue(issueId).blockingGet() ?: throw FileNotFoundException()

        // The processor is selected by the issue's contentId, not by the id taken from the URI,
        // and it maps the relative path to a location on disk.
        val contentProcessor = contentManager.getContentProcessor(issue.contentId)
        val contentPath = contentProcessor.resolvePath(uriPath)
        return File(contentPath)
    }

    /**
     * Extract the issue path from an uri.
     *
     * The issue path is the path components after the issue id
     *
     * @return The issues path
     */
    private fun getIssuePath(issueUri: Uri): String {
        val segments = issueUri.pathSegments
        // For segments [abc, pages, 1.jpg] this drops the issue id and returns "pages/1.jpg"; with
        // no segments at all, subList(1, 0) throws.
        return segments.subList(1, segments.size).joinToString("/")
    }

    companion object FileProviderCompanion : c() {
        /**
         * Used by query when the caller passes a null projection outside compat mode.
         */
        private val DEFAULT_PROJECTION = arrayOf(
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
        )
    }
}
