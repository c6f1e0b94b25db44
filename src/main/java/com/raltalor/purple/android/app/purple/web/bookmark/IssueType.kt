/*
 * Two-value enum that tells ARTICLE items apart from ISSUE items.
 */
package com.raltalor.purple.android.app.purple.web.bookmark

enum class IssueType {
    ARTICLE,
    ISSUE
}
