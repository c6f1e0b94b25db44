/*
 * Creates the fragments for the storytelling presenter: single storytelling fragments come from
 * PresenterStorytellingFragment.create, and whole issues become an IssuePagerFragment. Only
 * CatalogIssue is accepted, and it gets a small table of contents with page labels turned off.
 */
package com.raltalor.purple.android.presenter.storytelling

import androidx.fragment.app.Fragment
import issues.CatalogIssueService.CatalogIssue
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle as TocStyle
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2
import app.issue.pager.StorytellingFragmentFactory as ContentPresenterFragmentFactory
import issues.Issue

open class StorytellingFragmentFactory : ContentPresenterFragmentFactory {

    override fun createStorytellingFragment(arguments: StorytellingFragment2.Settings2): StorytellingFragment {
        return PresenterStorytellingFragment.create(arguments)
    }

    override fun createFragment(issue: Issue, contentBundle: ContentBundle, initialPage: OpenContentParams.InitialPageInfo?): Fragment {
        // Pair destructuring: any other Issue type throws IllegalArgumentException before a
        // fragment is built.
        val (catalogTocStyle, isPurchaseActiveAtTop) = when (issue) {
            // the catalog's issue tells no publication settings: the defaults
            is CatalogIssue -> TocStyle.SMALL to false
            else -> throw IllegalArgumentException(
                "Only CatalogIssue is supported, got $issue"
            )
        }
        return IssuePagerFragment.newInstance(
            baseIssue = issue,
            contentBundle = contentBundle,
            disableTocMenuButton = false,
            tocStyle = TocStyle.entries[catalogTocStyle.ordinal],
            tocPageLabelsEnabled = isPurchaseActiveAtTop,
            contentShareIconDisabled = issue.isLocked,
            initialPage = initialPage
        )
    }
}
