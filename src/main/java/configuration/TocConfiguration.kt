package configuration

import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle as TocStyle

/**
 * What one entry of the table of contents shows.
 */
data class TocConfiguration(
    val style: TocStyle,
    val showPageLabel: Boolean,
    val showSectionsAndTitles: Boolean,
    val showThumbnails: Boolean,
)
