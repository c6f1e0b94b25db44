/*
 * A Dagger subcomponent that injects the issue pager, the multi-page share dialog and the
 * presenter fragment from IssuePagerComponentModule.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.sharing.MultiPageShareDialogFragment
import app.issue.pager.IssuePagerModule
import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent(modules = [IssuePagerComponentModule::class])
interface StorytellingInjector {

    fun inject(fragment: IssuePagerFragment)

    fun injectMultiPageShareDialog(fragment: MultiPageShareDialogFragment)

    fun injectPresenterFragment(fragment: PresenterStorytellingFragment)

    @Subcomponent.Builder
    interface Builder {

        // Both the pager fragment and the IssuePagerModule are bound as instances, so each must be
        // set before build.
        @BindsInstance
        fun fragment(pagerFragment: IssuePagerFragment): Builder

        @BindsInstance
        fun argumentsModule(fragmentModule: IssuePagerModule): Builder

        fun build(): StorytellingInjector
    }
}
