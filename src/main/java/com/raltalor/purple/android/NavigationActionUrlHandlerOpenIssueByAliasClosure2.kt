package com.raltalor.purple.android

/**
 * Lambda that builds the log message for an issue that could not be found by alias.
 *
 * @property alias The alias for which the issue could not be found.
 */
internal class NavigationActionUrlHandlerOpenIssueByAliasClosure2(private val alias: String) : () -> Any? {
    override fun invoke(): Any? = "Issue with alias '$alias' could not be found for opening."
}
