package com.raltalor.purple.android

/**
 * Lambda that builds the log message for an issue that could not be found by external id.
 *
 * @property externalId The externalId for which the issue could not be found.
 */
internal class NavigationActionUrlHandlerOpenIssueByExternalIdClosure2(private val externalId: String) : () -> Any? {
    override fun invoke(): Any? = "Issue with external id '$externalId' could not be found for opening."
}
