package com.raltalor.purple.android.content.manager.api

import java.io.File
import java.io.InputStream

/**
 * Access to the files of one content package.
 */
interface ContentProvider {

    /** The directory of the content package. */
    val directory: File

    /** Opens the file [filename] of the package for reading. */
    fun open(filename: String): InputStream

    /** Returns the path of the file [filename] of the package, making sure it is stored. */
    fun getSourcePath(filename: String): String

    /** Lists the paths of all files of the package. */
    fun list(): List<String>

    /** Returns `true` if the package has a file [filename]. */
    fun exists(filename: String): Boolean
}
