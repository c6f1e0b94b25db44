/*
 * Enumerates two kinds, ARTICLE and ISSUE, carrying no data or behavior.
 */
package com.raltalor.purple.android.ui.web.bookmark

enum class IssueType {
    ARTICLE,
    ISSUE,
}
