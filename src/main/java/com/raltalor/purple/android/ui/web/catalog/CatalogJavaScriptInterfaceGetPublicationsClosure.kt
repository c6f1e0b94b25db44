package com.raltalor.purple.android.ui.web.catalog

/**
 * Builds the log message for a `getPublications` call.
 */
internal class CatalogJavaScriptInterfaceGetPublicationsClosure(
    private val callbackId: String,
    private val params: String,
) : () -> Any {

    /**
     * The message string is built on each call, not at construction.
     */
    override fun invoke(): Any {
        return "getPublications[callbackId=$callbackId, params=$params]"
    }
}
