package com.raltalor.purple.android.presenter.storytelling

import androidx.fragment.app.Fragment
import catalog.DatabaseCatalogIssue
import catalog.DatabaseCatalogPreviewIssue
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
        val (catalogTocStyle, isPurchaseActiveAtTop) = when (issue) {
            is DatabaseCatalogIssue -> {
                with(issue.publicationSettings) {
                    tocStyle to isPurchaseActiveAtTop
                }
            }
            is DatabaseCatalogPreviewIssue -> {
                with(issue.publicationSettings) {
                    tocStyle to isPurchaseActiveAtTop
                }
            }
            else -> throw IllegalArgumentException(
                "Only DatabaseCatalogIssue and DatabaseCatalogPreviewIssue are supported, got $issue"
            )
        }
        return IssuePagerFragment.create(
            issue = issue,
            contentBundle = contentBundle,
            shareMode = false,
            tocStyle = TocStyle.entries[catalogTocStyle.ordinal],
            isPurchaseActiveAtTop = isPurchaseActiveAtTop,
            isPurchasedContent = issue.isLocked,
            initialPage = initialPage
        )
    }
}
