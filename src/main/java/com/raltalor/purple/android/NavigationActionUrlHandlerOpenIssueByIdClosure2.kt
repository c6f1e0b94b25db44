package com.raltalor.purple.android

/**
 * Lambda that builds the log message for an issue that could not be found by id.
 *
 * @property id the id for which the issue could not be found.
 */
internal class NavigationActionUrlHandlerOpenIssueByIdClosure2(private val id: String) : () -> Any? {
    override fun invoke(): Any? = "Issue with id '$id' could not be found for opening."
}
