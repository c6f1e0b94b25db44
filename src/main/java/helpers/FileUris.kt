package helpers

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.raltalor.purple.android.ui.web.FileProviderUtils

/**
 * Content uris of the files of an issue, served by the app's issue content provider
 * (first path segment: the issue id, then the file's path in the issue's content).
 */
object FileUris {
    fun getUri(context: Context, issueId: String, path: String): Uri = Uri.Builder()
        .scheme(ContentResolver.SCHEME_CONTENT)
        .authority(FileProviderUtils.getAuthority(context))
        .appendPath(issueId)
        .appendEncodedPath(path)
        .build()
}
