package pager

import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle as TocStyle
import com.raltalor.purple.android.commons.bundle.ContentBundle

/**
 * How the reader shows the pages of one issue: the issue and its content, the device, and which of the reader's
 * functions (bookmarks, sharing, table of contents) are on.
 */
class IssuePagerConfiguration(
    val issueId: String,
    val contentId: String,
    val contentName: String,
    val contentBundle: ContentBundle,
    val isTablet: Boolean,
    val isBookmarksEnabled: Boolean,
    val isSharingEnabled: Boolean,
    val isMultiPageSharingEnabled: Boolean,
    val showPageLabels: Boolean,
    val disableTocButton: Boolean,
    val tocStyle: TocStyle,
    val tocPageLabelsEnabled: Boolean,
    val isPreview: Boolean,
    val forceContentSharingEnabled: Boolean = false,
) {
    /** The share button shows for pages with sharing info, or always when content sharing is forced on. */
    val isShareButtonEnabled: Boolean
        get() = forceContentSharingEnabled || contentBundle.index.contents.any { it.sharing != null }

    /** The name of the publication the issue belongs to, for the shop and sharing texts. */
    lateinit var publication: issues.Publication
}
