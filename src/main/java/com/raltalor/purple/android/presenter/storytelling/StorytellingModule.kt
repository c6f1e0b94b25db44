package com.raltalor.purple.android.presenter.storytelling

import app.issue.pager.ContentPresenterConfig
import app.issue.pager.StorytellingFragmentFactory as ContentPresenterFragmentFactory
import com.raltalor.purple.android.presenter.ContentPresenter
import content.ContentBundleLoader
import content.PurpleContentBundleLoader
import dagger.Module
import dagger.Provides
import javax.inject.Named
import presentation.PurplePresenterContext
import presentation.StorytellingStateStore
import presenter.PresenterContext
import presenter.PresenterManager

/**
 * What the reader of one content ([StorytellingComponent]) is made of: its presenter and presenter context, the
 * loader of its content bundle and its reading states, and the factory of its fragments.
 */
@Module
class StorytellingModule {

    @Provides
    fun provideContentPresenter(
        config: ContentPresenterConfig,
        @Named("scopeName") scopeName: String,
        presenterManager: PresenterManager,
    ): ContentPresenter = config.getPresenter(scopeName, presenterManager)

    @Provides
    fun providePresenterContext(config: ContentPresenterConfig, context: PurplePresenterContext): PresenterContext =
        config.asPresenterContext(context)

    @Provides
    fun provideStateStore(stateStore: StorytellingStateStore): PresenterContext.StateStore = stateStore

    @Provides
    fun provideContentBundleLoader(config: ContentPresenterConfig, loader: PurpleContentBundleLoader): ContentBundleLoader =
        config.asContentBundleLoader(loader)

    @Provides
    fun provideFragmentFactory(): ContentPresenterFragmentFactory = StorytellingFragmentFactory()
}
