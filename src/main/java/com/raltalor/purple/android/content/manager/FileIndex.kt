package com.raltalor.purple.android.content.manager

/**
 * Interface that defines methods to request information about the files within a package.
 */
public interface FileIndex {

    /**
     * Returns the size in bytes of the file identified by the given [fileName] within the package.
     *
     * @param fileName the name of the file within the package
     *
     * @return the size in bytes of the file
     */
    public fun getFileSize(fileName: String): Int

    /**
     * Returns `true` if the file identified by the given [fileName] can be found in the package.
     *
     * @param fileName the name of the file within the package
     * @return `true` if the file is available; otherwise `false`
     */
    public fun hasFile(fileName: String): Boolean

}
