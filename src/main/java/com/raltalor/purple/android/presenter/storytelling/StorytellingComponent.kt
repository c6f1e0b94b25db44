package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.kiosk.OpenContentParams
import app.issue.pager.ContentPresenterConfig

interface StorytellingComponent {

    fun inject(fragment: ContentLoaderFragment)

    fun issuePagerFragmentComponentBuilder(): StorytellingInjector.Builder

    interface Builder {

        fun issueId(issueId: String): Builder

        fun contentPresenterConfig(module: ContentPresenterConfig): Builder

        fun scopeName(contentPresenterName: String): Builder

        fun openContentParams(openContentParams: OpenContentParams): Builder

        fun build(): StorytellingComponent
    }
}
