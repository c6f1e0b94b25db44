/*
 * Extension functions that copy page and issue details into a BaseTrackingEvent as named string
 * parameters through addParameter. Page data supplies ids, alias, label, index, number and display
 * title and section. Issue data supplies issue and publication identity, then every publication
 * property and every issue property under a PROPERTY_ prefix.
 */
package com.raltalor.purple.android.tracking

import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import issues.Issue
import java.util.Locale

fun BaseTrackingEvent.addPageParameters(content: Content) {
    val pageId = content.id
    addParameter("PAGE_ID", pageId)
    val pageAlias = content.alias
    addParameter("PAGE_ALIAS", pageAlias)
    val pageLabel = content.pageLabel
    addParameter("PAGE_LABEL", pageLabel)
    addParameter("PAGE_INDEX", content.pageIndex.toString())
    addParameter("PAGE_NUMBER", content.pageNumber.toString())
    val pageTitle: String? = ContentBundleUtils.getDisplayText(content.titles)
    // A missing display title or section is sent as an empty string, never null.
    addParameter("PAGE_TITLE", pageTitle ?: "")
    val pageSection: String? = ContentBundleUtils.getDisplayText(content.sections)
    addParameter("PAGE_SECTION", pageSection ?: "")
}

fun BaseTrackingEvent.addIssueParameters(issue: Issue) {
    addParameter("ISSUE_ID", issue.id)
    addParameter("ISSUE_NAME", issue.name)
    addParameter("PUBLICATION_ID", issue.publication.id)
    addParameter("PUBLICATION_NAME", issue.publication.name)
    var entrySet = issue.publication.properties.entries

    var key: String
    for (entry in entrySet) {
        key = entry.key
        val value = entry.value
        // Locale.ROOT keeps the parameter name the same on every device locale, so Turkish rules
        // cannot turn i into a dotted capital.
        var upperCase = key.uppercase(Locale.ROOT)
        addParameter("PROPERTY_$upperCase", value)
    }

    // Issue properties follow publication ones, so a key in both, such as tier, adds PROPERTY_TIER
    // twice, with the issue value last.
    entrySet = issue.properties.entries

    for (entry in entrySet) {
        key = entry.key
        val value = entry.value
        var upperCase = key.uppercase(Locale.ROOT)
        addParameter("PROPERTY_$upperCase", value)
    }
}
