package com.raltalor.purple.android.ui.web.catalog

/**
 * Lazily evaluated message for a missing issue id
 */
internal object CatalogJavaScriptInterfacePauseDownloadIssueIdClosure1x1 : () -> String {
    override fun invoke(): String = "No issueId provided"
}
