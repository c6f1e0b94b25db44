/*
 * Dagger subcomponent that takes an issue id, a presenter config, a scope name and open-content
 * parameters when built, then injects ContentLoaderFragment and supplies the builder for a
 * StorytellingInjector subcomponent.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.kiosk.OpenContentParams
import app.issue.pager.ContentPresenterConfig
import dagger.BindsInstance
import dagger.Subcomponent
import javax.inject.Named

@Subcomponent(modules = [StorytellingModule::class])
interface StorytellingComponent {

    fun inject(fragment: ContentLoaderFragment)

    fun issuePagerFragmentComponentBuilder(): StorytellingInjector.Builder

    @Subcomponent.Builder
    interface Builder {

        @BindsInstance
        fun issueId(@Named("issueId") issueId: String): Builder

        @BindsInstance
        fun contentPresenterConfig(module: ContentPresenterConfig): Builder

        @BindsInstance
        fun scopeName(@Named("scopeName") contentPresenterName: String): Builder

        @BindsInstance
        fun openContentParams(openContentParams: OpenContentParams): Builder

        fun build(): StorytellingComponent
    }
}
