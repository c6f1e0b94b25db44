package com.raltalor.purple.android.ui.web

/**
 * Error of a JavaScript API call; [errorType] is the error code handed to the web page.
 */
class JavascriptApiException(
    val errorType: String,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
