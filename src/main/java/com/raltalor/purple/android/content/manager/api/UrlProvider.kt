package com.raltalor.purple.android.content.manager.api

import com.raltalor.purple.android.content.manager.database.PackageBundle
import okhttp3.HttpUrl

/**
 * Provides the URL a [PackageBundle] is downloaded from.
 */
interface UrlProvider {
    fun urlFor(packageBundle: PackageBundle): HttpUrl
}
