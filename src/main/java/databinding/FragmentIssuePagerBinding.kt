/*
 * Binds the issue pager layout from a view made elsewhere; there is no inflate, so the caller
 * creates the view and passes its root.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.raltalor.purple.android.R
import com.raltalor.purple.android.commons.view.EmbeddableViewPager

/**
 * View binding of res/layout/fragment_issue_pager.xml.
 */
class FragmentIssuePagerBinding private constructor(
    val root: FrameLayout,
    val pagerStorytellingPages: EmbeddableViewPager,
    val progressPagesLoading: ProgressBar,
    val excludedPageContainer: FrameLayout,
    val overlayContainer: FrameLayout
) {
    companion object {
        /**
         * The root must be a FrameLayout; the pager, loading progress bar, excluded page container
         * and overlay container are found by id under it.
         */
        @JvmStatic
        fun bind(view: View): FragmentIssuePagerBinding = FragmentIssuePagerBinding(
            view as FrameLayout,
            view.findViewById(R.id.pager_storytelling_pages),
            view.findViewById(R.id.progress_pages_loading),
            view.findViewById(R.id.excluded_page_container),
            view.findViewById(R.id.overlay_container)
        )
    }
}
