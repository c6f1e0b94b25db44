/*
 * Exception that carries a string error code along with the usual message and cause.
 */
package com.raltalor.purple.android.app.purple.web

class JavascriptApiException(
    val code: String,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
