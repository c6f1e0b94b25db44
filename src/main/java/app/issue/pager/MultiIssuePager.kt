package app.issue.pager

import com.raltalor.purple.android.ui.web.DisplayMode
import issue.Issue

/** Base interface for issue paging fragment implementations. */
interface MultiIssuePager {

    /** How the pages of an issue are displayed. */
    val displayMode: DisplayMode

    /** The issues being paged over. */
    val issues: List<Issue>

    /** True if the pager is accessible, false otherwise. */
    val isAccessible: Boolean

}
