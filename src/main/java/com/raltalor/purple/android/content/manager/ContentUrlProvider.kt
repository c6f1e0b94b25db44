package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.content.manager.api.UrlProvider
import com.raltalor.purple.android.content.manager.database.PackageBundle
import javax.inject.Inject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * [UrlProvider] for the content server: a bundle is downloaded from its own absolute [PackageBundle.uri], otherwise
 * from `<manager base url>content/<content package id>/<version>/<file name>`.
 */
class ContentUrlProvider @Inject constructor(private val config: Config) : UrlProvider {

    /**
     * A uri that doesn't parse as an http or https url is ignored and the manager url is used
     * instead. addPathSegment encodes each segment, so a slash in an id or file name stays inside
     * its segment.
     */
    override fun urlFor(packageBundle: PackageBundle): HttpUrl =
        packageBundle.uri?.toHttpUrlOrNull()
            ?: config.managerBaseUrl.toHttpUrl().newBuilder()
                .addPathSegment("content")
                .addPathSegment(packageBundle.contentPackageId)
                .addPathSegment(packageBundle.contentPackageVersion.toString())
                .addPathSegment(packageBundle.fileName)
                .build()
}
