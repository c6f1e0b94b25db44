package com.raltalor.purple.android

/**
 * Lambda that builds the log message for an error that occurred while loading a remote issue.
 *
 * @property error The error which occurred
 */
internal class NavigationActionUrlHandlerLoadIssueWithProgressDialogClosure2x2x2x1(private val error: Throwable) :
    () -> Any? {
    override fun invoke(): Any? = "Error loading remote issue: ${error.message}"
}
