package pager

import com.raltalor.purple.android.presenter.storytelling.StorytellingFragment
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction

/**
 * The parent of the storytelling page fragments: told when a page fragment created its engine and of the
 * page's storytelling actions.
 */
interface StorytellingFragmentHost {
    fun onStorytellingFragmentCreated(fragment: StorytellingFragment)

    fun onStorytellingAction(storytellingAction: BaseAction)
}
