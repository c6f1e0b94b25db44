package com.raltalor.purple.android.ui.web

import android.content.Context

/**
 * This must match the provider's authority in the manifest, or FileProvider rejects it.
 */
object FileProviderUtils {
    /**
     * The authority of the app's file provider.
     */
    fun getAuthority(context: Context): String = String.format("%s.contentprovider", context.packageName)
}
