package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.sharing.MultiPageShareDialogFragment
import app.issue.pager.IssuePagerModule

interface StorytellingInjector {

    fun injectIssuePager(fragment: IssuePagerFragment)

    fun injectMultiPageShareDialog(fragment: MultiPageShareDialogFragment)

    fun injectPresenterFragment(fragment: PresenterStorytellingFragment)

    interface Builder {

        fun setIssuePagerFragment(pagerFragment: IssuePagerFragment): Builder

        fun setFragmentModule(fragmentModule: IssuePagerModule): Builder

        fun build(): StorytellingInjector
    }
}
