/*
 * Declares how storytelling fragments are made: one method builds a Fragment for an issue and
 * content bundle with an optional initial page, the other a StorytellingFragment from Settings2.
 */
package app.issue.pager

import androidx.fragment.app.Fragment
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragment
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2
import issues.Issue

interface StorytellingFragmentFactory {
    fun createFragment(issue: Issue, contentBundle: ContentBundle, initialPage: OpenContentParams.InitialPageInfo?): Fragment
    fun createStorytellingFragment(arguments: StorytellingFragment2.Settings2): StorytellingFragment

}
