package pager

import com.raltalor.purple.android.presenter.storytelling.StorytellingInjector

/**
 * A fragment of the reader that gives its children the component injecting the reader's screens.
 */
interface IssuePagerComponentProvider {
    fun getComponent(): StorytellingInjector
}
