package com.raltalor.purple.android.ui

import android.net.Uri
import errorreporting.ErrorReporter
import mu.KLogging

/**
 * Writes an activity's diagnostic messages (errors shown to the user, deep links) to the log.
 */
class ActivityDiagnostics {

    fun post(message: ActivityDiagnostics.() -> Unit) = message()

    fun send(message: ActivityDiagnostics.() -> Unit) = message()

    fun logErrorEvent(event: ErrorReporter.ErrorEvent) = logger.warn(event.exception) { "Error shown: ${event.key}" }

    fun logDeepLink(uri: Uri) = logger.info { "Handling deep link: $uri" }

    fun logDeepLinkError(throwable: Throwable) = logger.error(throwable) { "Deep link could not be handled" }

    companion object : KLogging()
}
