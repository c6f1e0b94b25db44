package provider

import com.raltalor.purple.android.content.manager.api.ContentProvider as PackageContentProvider
import content.ContentProvider
import java.io.InputStream

/**
 * The files of the content package of the issue in the reader, as the storytelling engine and the reader's table of
 * contents and printing read them.
 */
class PurpleContentProvider(private val packageContentProvider: PackageContentProvider) : ContentProvider {

    override fun open(filename: String): InputStream = packageContentProvider.open(filename)

    override fun preload(filename: String) {
        packageContentProvider.getSourcePath(filename)
    }

    override fun getFilePath(filename: String): String = packageContentProvider.getSourcePath(filename)

    /** The local path of the file [fileName] of the package. */
    fun filePath(fileName: String): String = getFilePath(fileName)
}
