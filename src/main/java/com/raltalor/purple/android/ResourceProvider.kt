package com.raltalor.purple.android

import java.io.IOException
import java.io.InputStream

/**
 * Android-agnostic interface for a class which can provide resources, specifically
 * string resources or asset data.
 */
interface ResourceProvider {

    fun getString(resourceId: Int): String

    fun listAssets(path: String): List<String>

    @Throws(IOException::class)
    fun openAsset(path: String): InputStream
}
