/*
 * Builds, only when called, a log message with the content package id and the HTTP status code and
 * message of the failed response.
 */
package com.raltalor.purple.android.content.manager.downloads

import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.xar.HttpException

internal class DownloadWorkerDownloadTaskClosure2x3(
    private val contentPackage: ContentPackage,
    private val exception: Exception
) : () -> Any? {

    override fun invoke(): Any? {
        // The exception is cast only when this runs, not when the closure is created.
        return "[${contentPackage.id}] HTTP request failed with code ${(exception as HttpException).response.code} ${(exception as HttpException).response.message}"
    }
}
