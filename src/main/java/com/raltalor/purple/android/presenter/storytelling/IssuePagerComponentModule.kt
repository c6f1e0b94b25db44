package com.raltalor.purple.android.presenter.storytelling

import android.app.Application
import app.issue.pager.IssuePagerModule
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.storytellingengine.android.EngineConfig
import dagger.Module
import dagger.Provides
import pager.IssuePagerConfiguration
import provider.PurpleContentProvider

/**
 * What the pages of the reader ([StorytellingInjector]) are made of, built by the pager's [IssuePagerModule] from the
 * arguments of the [IssuePagerFragment]: the pager configuration, the content files and the storytelling engine's
 * configuration.
 */
@Module
class IssuePagerComponentModule {

    @Provides
    fun providePagerConfiguration(module: IssuePagerModule, application: Application): IssuePagerConfiguration =
        module.createContentPresenter(application)

    @Provides
    fun provideContentProvider(module: IssuePagerModule, issueContentManager: IssueContentManager): PurpleContentProvider =
        module.createIssueContentProvider(issueContentManager)

    @Provides
    fun provideEngineConfig(module: IssuePagerModule, factories: IssuePagerEngineDependencies): EngineConfig =
        factories.createEngineConfig(module)
}
