package com.raltalor.purple.android.tracking

import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import issue.Issue
import java.util.Locale

fun BaseTrackingEvent.addPageParameters(content: Content) {
    val pageId = content.id
    putOptionalParameter("PAGE_ID", pageId)
    val pageAlias = content.alias
    putOptionalParameter("PAGE_ALIAS", pageAlias)
    val pageLabel = content.pageLabel
    putOptionalParameter("PAGE_LABEL", pageLabel)
    putOptionalParameter("PAGE_INDEX", content.pageIndex.toString())
    putOptionalParameter("PAGE_NUMBER", content.pageNumber.toString())
    val pageTitle: String? = ContentBundleUtils.getDisplayText(content.titles)
    putOptionalParameter("PAGE_TITLE", pageTitle ?: "")
    val pageSection: String? = ContentBundleUtils.getDisplayText(content.sections)
    putOptionalParameter("PAGE_SECTION", pageSection ?: "")
}

fun BaseTrackingEvent.addIssueParameters(issue: Issue) {
    putOptionalParameter("ISSUE_ID", issue.id)
    putOptionalParameter("ISSUE_NAME", issue.name)
    putOptionalParameter("PUBLICATION_ID", issue.publication.id)
    putOptionalParameter("PUBLICATION_NAME", issue.publication.name)
    var entrySet = issue.publication.properties.entries

    var key: String
    for (entry in entrySet) {
        key = entry.key
        val value = entry.value
        var upperCase = key.uppercase(Locale.ROOT)
        putOptionalParameter("PROPERTY_$upperCase", value)
    }

    entrySet = issue.properties.entries

    for (entry in entrySet) {
        key = entry.key
        val value = entry.value
        var upperCase = key.uppercase(Locale.ROOT)
        putOptionalParameter("PROPERTY_$upperCase", value)
    }
}
