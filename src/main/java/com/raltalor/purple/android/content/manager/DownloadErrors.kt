package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.commons.network.NetworkException
import com.raltalor.purple.android.content.DownloadException
import com.raltalor.purple.android.content.ForbiddenException
import com.raltalor.purple.android.content.InvalidRequestException
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException
import com.raltalor.purple.android.content.PaymentRequiredException
import com.raltalor.purple.android.content.manager.database.DownloadFailureCause
import com.raltalor.xar.HttpException
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection.HTTP_BAD_REQUEST
import java.net.HttpURLConnection.HTTP_FORBIDDEN
import java.net.HttpURLConnection.HTTP_NOT_FOUND
import java.net.HttpURLConnection.HTTP_PAYMENT_REQUIRED
import java.net.UnknownHostException

/**
 * Returns the appropriate [IOException] instance, depending on the error code found
 * within this [HttpException], else the general [IOException].
 */
internal fun HttpException.toIOException(): IOException =
        createHttpException(response.code, response.message, this)

internal tailrec fun Throwable.rootCause(): Throwable =
        if (cause == null) this else cause!!.rootCause()

/**
 * Builds the appropriate [IOException] instance, depending on the [responseCode] found.
 */
internal fun createHttpException(responseCode: Int, message: String, cause: Throwable? = null): IOException =
        when (responseCode) {
            HTTP_PAYMENT_REQUIRED -> PaymentRequiredException(cause)
            HTTP_FORBIDDEN -> ForbiddenException(cause)
            HTTP_BAD_REQUEST,
            HTTP_NOT_FOUND ->
                InvalidRequestException(
                        "File not available for download: $responseCode $message",
                        cause
                )
            else -> IOException("Unknown response code: $responseCode $message", cause)
        }

/**
 * Converts an exception to a [DownloadFailureCause] that provides further granular metadata
 * about a download error that occurred.
 */
internal fun Throwable.toDownloadFailureCause(): DownloadFailureCause = when {
    this is PaymentRequiredException || this is ForbiddenException -> DownloadFailureCause.PAYMENT_REQUIRED
    this is FileNotFoundException -> DownloadFailureCause.NOT_FOUND
    this is NotEnoughFreeSpaceException -> DownloadFailureCause.INSUFFICIENT_SPACE
    this is NetworkException || this is UnknownHostException || this is IOException -> DownloadFailureCause.NETWORK
    else -> DownloadFailureCause.UNKNOWN
}

/**
 * Unwraps nested [DownloadException]s to fetch the underlying cause exception,
 * e.g. a [PaymentRequiredException]. Returns this exception if there is no cause.
 */
internal fun Throwable.unwrapDownloadException(): Throwable = when {
    this is DownloadException -> cause?.unwrapDownloadException() ?: this
    else -> this
}
