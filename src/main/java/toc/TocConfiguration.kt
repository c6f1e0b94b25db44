package toc

import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle as TocStyle

/**
 * How the reader shows the table of contents of an issue, and whether it offers it.
 */
data class TocConfiguration(
    val tocStyle: TocStyle,
    val isPageLabelsEnabled: Boolean,
    val isWideLayout: Boolean,
    val isEnabled: Boolean,
)
