package app.issue.pager

import com.raltalor.purple.android.ui.web.DisplayMode
import issues.Issue

/** Base interface for issue paging fragment implementations. */
interface MultiIssuePager {

    /** How the pages of an issue are displayed. */
    fun getDisplayMode(): DisplayMode

    /** The issues being paged over. */
    fun getIssues(): List<Issue>

    /** True if the pager is accessible, false otherwise. */
    val isAccessible: Boolean

}
