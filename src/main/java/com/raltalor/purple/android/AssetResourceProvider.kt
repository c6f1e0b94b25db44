/*
 * Serves ResourceProvider calls from an Android Application's packaged assets and string
 * resources.
 */
package com.raltalor.purple.android

import android.app.Application
import java.io.IOException
import java.io.InputStream

/**
 * Android-aware resource provider which loads string resources from the Android resource bundle.
 */
class AssetResourceProvider(private val application: Application) : ResourceProvider {
    override fun listAssets(path: String): List<String> {
        // Any exception and a null listing both yield an empty list, so an unreadable path looks
        // like an empty folder.
        return try {
            application.assets.list(path)?.toList() ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Unlike listAssets, open errors propagate to the caller, who also owns and must close the
     * stream.
     */
    @Throws(IOException::class)
    override fun openAsset(path: String): InputStream = application.assets.open(path)
    override fun getString(resourceId: Int): String = application.getString(resourceId)
}
