package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.sharing.MultiPageShareDialogFragment
import app.issue.pager.IssuePagerModule

interface StorytellingInjector {

    fun inject(fragment: IssuePagerFragment)

    fun injectMultiPageShareDialog(fragment: MultiPageShareDialogFragment)

    fun injectPresenterFragment(fragment: PresenterStorytellingFragment)

    interface Builder {

        fun fragment(pagerFragment: IssuePagerFragment): Builder

        fun argumentsModule(fragmentModule: IssuePagerModule): Builder

        fun build(): StorytellingInjector
    }
}
