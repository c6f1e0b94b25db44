package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.kiosk.OpenContentParams
import app.issue.pager.ContentPresenterConfig

interface StorytellingComponent {

    fun inject(fragment: ContentLoaderFragment)

    fun getArguments(): StorytellingInjector.Builder

    interface Builder {

        fun setIssueId(issueId: String): Builder

        fun setModule(module: ContentPresenterConfig): Builder

        fun setContentPresenterName(contentPresenterName: String): Builder

        fun setOpenContentParams(openContentParams: OpenContentParams): Builder

        fun build(): StorytellingComponent
    }
}
