/*
 * A reader page on the storytelling engine that gets its engine config and page metadata manager
 * by injection from the issue pager's component and hands them to the base fragment through the
 * two getters. The parent fragment must supply that component, and create() builds the page with
 * its settings in the arguments.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.content.Context
import com.raltalor.purple.storytellingengine.android.EngineConfig
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2
import javax.inject.Inject
import metadata.MetadataManager
import pager.IssuePagerComponentProvider

/**
 * A page of the reader: the storytelling fragment whose engine is configured by the reader's component.
 */
class PresenterStorytellingFragment : StorytellingFragment() {

    @Inject
    lateinit var engineConfig: EngineConfig

    @Inject
    lateinit var pageMetadataManager: MetadataManager

    override fun onAttach(context: Context) {
        val provider = checkNotNull(parentFragment as? IssuePagerComponentProvider) {
            "parentFragment is not IssuePagerComponentProvider"
        }
        // Injection runs before super.onAttach, so both lateinit fields are set before the base
        // class's attach work; calling the getters earlier throws
        // UninitializedPropertyAccessException.
        provider.getComponent().injectPresenterFragment(this)
        super.onAttach(context)
    }

    override fun getEngineConfigBuilder(): EngineConfig = engineConfig

    override fun getMetadataManager(): MetadataManager = pageMetadataManager

    companion object {
        @JvmStatic
        fun create(arguments: StorytellingFragment2.Settings2): StorytellingFragment =
            PresenterStorytellingFragment().apply { this.arguments = arguments.createBundle() }
    }
}
