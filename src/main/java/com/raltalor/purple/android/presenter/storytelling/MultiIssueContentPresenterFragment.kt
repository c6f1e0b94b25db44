/*
 * Shows a list of issues as swipeable pages, one fragment per issue, and lets extra content
 * fragments be pushed on top of the pager through the child back stack. The issue list comes in
 * through updateIssues, which fills IssueAdapter, hides the progress bar and scrolls to a
 * requested issue. IssueAdapter then hands any pending start page to that issue's fragment once it
 * becomes the primary item. Changes to the child back stack limit the current page fragment's
 * lifecycle and menu, and action URLs can move between pages, but only while the fragment is
 * resumed. onCreate must build the adapter and view model before onCustomViewCreated attaches the
 * adapter, and the view references are null outside the view's lifetime.
 */
package com.raltalor.purple.android.presenter.storytelling

import adapters.BaseFragmentStatePagerAdapter
import analytics.PageViewEvent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager
import com.raltalor.purple.android.ApplicationComponentProvider
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlHandler
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.menu.MenuHelper
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.ui.ActionBarConfig
import com.raltalor.purple.android.ui.ActionBarConfigOverride
import com.raltalor.purple.android.ui.web.DisplayMode
import com.raltalor.purple.android.ui.web.WebContentPresenter
import events.PageHideEvent
import issues.Issue
import issues.issueIdOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import mu.KLogging
import patterns.ActionUrlPatterns.PATTERN_OPEN_ISSUE_IN_PAGER
import patterns.ActionUrlPatterns.PATTERN_OPEN_NEXT_ISSUE
import patterns.ActionUrlPatterns.PATTERN_OPEN_PREVIOUS_ISSUE
import resources.R
import storytelling.BaseFragment
import storytelling.ContentPresenterArgs
import storytelling.IssueContentPresenter
import storytelling.MultiIssueContentPresenterComponent
import storytelling.PageChangeEvent
import storytelling.StorytellingFragmentFactory
import storytelling.ViewModelFactory
import utils.addFragment
import utils.isTablet
import widgets.tintProgressBar
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.regex.Pattern
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min

/**
 * Acts as its own back stack listener, page listener and action URL handler, so each registration
 * made here is undone in onDestroy, onCustomDestroyView or onPause.
 */
open class MultiIssueContentPresenterFragment : BaseFragment(),
    FragmentManager.OnBackStackChangedListener,
    ViewPager.OnPageChangeListener,
    ActionUrlHandler, IssueContentPresenter, WebContentPresenter {
    /**
     * Decides which action bar configuration is built and whether a newly selected page is reset
     * to page 0.
     */
    @Inject
    lateinit var presenterMode: PresenterMode

    @Inject
    lateinit var issueContentManager: IssueContentManager

    @Inject
    lateinit var trackingManager: TrackingManager

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<MultiIssueContentPresenterFragmentViewModel>

    /**
     * Created in onCreate; its state is collected only while the fragment is at least STARTED.
     */
    internal lateinit var viewModel: MultiIssueContentPresenterFragmentViewModel

    /**
     * Created in onCreate, so any member that reads it before onCreate throws an
     * uninitialized-property exception.
     */
    lateinit var issueAdapter: IssueAdapter

    lateinit var multiIssueContentPresenterComponent: MultiIssueContentPresenterComponent
    internal val args: ContentPresenterArgs by navArgs()
    /**
     * Set in onCustomViewCreated and cleared in onCustomDestroyView; the null-safe calls on it
     * skip their work while there is no view.
     */
    internal var viewPager: ViewPager? = null
    /**
     * With one extra buffer slot, tryEmit never suspends. When a subscriber is still busy with one
     * event, a second quick selection is dropped rather than queued.
     */
    private val pageChangeEvents = MutableSharedFlow<PageChangeEvent>(extraBufferCapacity = 1)
    private val pageChanges: Flow<PageChangeEvent> = pageChangeEvents
    /**
     * Restored from saved state in onCreate, holding the id written by onSaveInstanceState.
     */
    internal var currentIssueId: String? = null
    /**
     * When true at onDestroy, a page-hide event is sent with the same page and section names as
     * the page view tracked in onResume.
     */
    internal var trackingPending: Boolean = false
    private var progressBar: ProgressBar? = null
    @Inject
    lateinit var storytellingFragmentFactory: StorytellingFragmentFactory
    @Inject
    lateinit var menuHelper: MenuHelper
    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    /**
     * Runs on the main thread because it moves the ViewPager. It checks the exact
     * present-current-issue URL first, then the previous, next and open-in-pager patterns. Any of
     * these returns true even when there is no view to move, and any other URL returns false.
     */
    override suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean {
        return withContext<Boolean>(Dispatchers.Main) {
            val uri = actionUrl.uri.toString()

            if ("pkapp:action/presentCurrentIssue" == uri) {
                popToIssuePager()
                return@withContext true
            }

            val openPreviousIssueMatcher = PATTERN_OPEN_PREVIOUS_ISSUE.matcher(uri)
            if (openPreviousIssueMatcher.matches()) {
                viewPager?.let {
                    // Clamped at the first page, so "previous" on page 0 stays on page 0.
                    it.currentItem = max(0, it.currentItem - 1)
                }
                return@withContext true
            }
            val openNextIssueMatcher = PATTERN_OPEN_NEXT_ISSUE.matcher(uri)
            if (openNextIssueMatcher.matches()) {
                viewPager?.let {
                    // Clamped at the last page: with 5 issues and the pager on index 4, the result
                    // is min(4, 5), which is 4.
                    it.currentItem = min(issueAdapter.count - 1, it.currentItem + 1)
                }
                return@withContext true
            }
            val openIssueInPagerMatcher = PATTERN_OPEN_ISSUE_IN_PAGER.matcher(uri)
            if (openIssueInPagerMatcher.matches()) {
                // Group 1 of the match is compared with issue ids to find the page to show.
                val issueId = openIssueInPagerMatcher.group(1)
                viewPager?.let {
                    it.currentItem = issueAdapter.issueList
                        .indexOfFirst { issue -> issue.id == issueId }
                }
                return@withContext true
            }
            false
        }
    }

    override fun setCurrentPage(value: Int) {
        viewPager?.currentItem = value
    }

    /**
     * Builds the component from the presenter name in the optional arguments and the open-content
     * params. requireNotNull throws IllegalArgumentException if "content_presenter" is missing. If
     * the context is not an ApplicationComponentProvider, nothing is injected and the lateinit
     * fields stay unset.
     */
    override fun injectDependencies(context: Context) {
        if (context is ApplicationComponentProvider) {
            multiIssueContentPresenterComponent = context.applicationComponent
                .multiIssueComponentBuilder()
                .presenterName(requireNotNull(args.optionalArguments.getString("content_presenter")))
                .openContentParams(args.openContentParams)
                .build()
            multiIssueContentPresenterComponent.inject(this)
        }
    }

    private fun hideProgressBar() {
        progressBar?.visibility = View.GONE
    }

    /**
     * An empty list logs an error and navigates up. A list equal element by element to the current
     * one changes nothing, not even the scroll position. Otherwise the pages are replaced and the
     * pager jumps to scrollToIssueId if it is present. Example: with issues [A, B, C], scroll
     * target B and pageIndex 3, the pending page becomes (B, 3), the pager moves to index 1, and
     * the adapter scrolls B's fragment to page 3 once it is primary.
     */
    internal fun updateIssues(
        issues: List<Issue>,
        scrollToIssueId: String
    ) {
        if (issues.isEmpty()) {
            showNoIssueFound()
        } else if (issueAdapter.issueList != issues) {
            issueAdapter.setIssues(issues)
            hideProgressBar()
            val index = issues.indexOfFirst { issue -> issue.id == scrollToIssueId }
            if (index != -1) {
                // remember the requested start page so the issue's fragment can open it once shown
                val pageIndex = args.openContentParams.initialIssueInfo?.initialPageInfo?.pageIndex
                if (pageIndex != null) {
                    issueAdapter.setPendingPage(issues[index] to pageIndex)
                }
                viewPager?.currentItem = index
            }
        }
    }

    internal fun showProgressBar() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Only a bundle that actually holds the key overwrites currentIssueId.
        if (savedInstanceState?.containsKey(STATE_CURRENT_ISSUE) == true) {
            currentIssueId = savedInstanceState.getString(STATE_CURRENT_ISSUE)
        }

        viewModel =
            ViewModelProvider(this, viewModelFactory).get(MultiIssueContentPresenterFragmentViewModel::class.java)
        issueAdapter = IssueAdapter(this, storytellingFragmentFactory)
        // Removed again in onDestroy, not when the view is destroyed, so it stays registered for
        // the whole fragment lifetime.
        childFragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_issue_content_presenter, container, false)
    }

    /**
     * Ignored unless resumed. Pushed content is popped one entry at a time, and the presenter
     * itself is left only when the child back stack is empty.
     */
    override fun onBackPressed() {
        if (isResumed) {
            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack()
            } else {
                findNavController().navigateUp()
            }
        }
    }

    /**
     * Returns null while any child content is on the back stack; getDisplayMode and
     * isNavigationEnabled then fall back to EMBEDDED and true. Portrait tablets hide the action
     * bar, and override values, when present, win over the defaults for back and menu.
     */
    override fun getActionBarConfig(): ActionBarConfig? {
        if (childFragmentManager.backStackEntryCount > 0) {
            return null
        }
        val context = requireContext()
        val isPortraitTablet: Boolean =
            context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && context.isTablet()

        val configOverride = args.optionalArguments.getParcelable<ActionBarConfigOverride>("config_action_bar_override")

        return when (presenterMode) {
            PresenterMode.ISSUES -> {
                // Flat navigation shows the pager in the action bar in place of the home button
                // and logo.
                val isFlatNavigation = resources.getBoolean(R.bool.flat_navigation)
                ActionBarConfig(
                    showBack = configOverride?.showBack ?: true,
                    showDisplayHome = !isFlatNavigation,
                    showActionBar = !isPortraitTablet,
                    title = null,
                    showPager = isFlatNavigation,
                    showMenu = configOverride?.showMenu ?: false,
                    showLogo = !isFlatNavigation
                )
            }
            PresenterMode.ARTICLES -> {
                // Modal article style hides the back button unless the override sets it.
                val hasModalStyle = resources.getBoolean(R.bool.articles_modal_style)
                ActionBarConfig(
                    showBack = configOverride?.showBack ?: !hasModalStyle,
                    showDisplayHome = true,
                    showActionBar = !isPortraitTablet,
                    title = null,
                    showPager = false,
                    showMenu = configOverride?.showMenu ?: false,
                    showLogo = true
                )
            }
        }
    }

    /**
     * The handler is registered only between onResume and onPause, so action URLs reach this
     * fragment only while it is resumed. A page view is tracked on every resume.
     */
    override fun onResume() {
        super.onResume()
        actionUrlManager.addActionUrlHandler(this)
        val trackingConfig = args.openContentParams.trackingConfig
        trackingManager.track(PageViewEvent(trackingConfig.pageName, trackingConfig.sectionName))
    }

    override fun onPause() {
        actionUrlManager.removeActionUrlHandler(this)
        super.onPause()
    }

    override fun onDestroy() {
        if (trackingPending) {
            val trackingConfig = args.openContentParams.trackingConfig
            trackingManager.trackPageHide(PageHideEvent(trackingConfig.pageName, trackingConfig.sectionName))
        }
        childFragmentManager.removeOnBackStackChangedListener(this)
        super.onDestroy()
    }

    /**
     * Saves the id of the issue on screen, not its index. Nothing is saved without a view, with an
     * empty list, or when the current index has no issue.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val viewPager = viewPager
        val issueAdapter = issueAdapter
        if (viewPager != null && issueAdapter.issueList.isNotEmpty()) {
            val currentIssue = issueAdapter.issueList.getOrNull(viewPager.currentItem)
            if (currentIssue != null) {
                outState.putString(STATE_CURRENT_ISSUE, currentIssue.id)
            }
        }
    }

    override fun onCustomViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCustomViewCreated(view, savedInstanceState)

        // clipChildren false lets page content draw outside the bounds of its pager child.
        viewPager =
            view.findViewById<ViewPager>(R.id.view_pager).also {
                it.adapter = issueAdapter
                it.addOnPageChangeListener(this)
                it.clipChildren = false
            }
        progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)?.apply {
            tintProgressBar(R.color.progress_bar_tint)
        }
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.content_presenter_background))

        // launchWhenStarted pauses collection while the lifecycle is below STARTED and resumes it
        // on the next start.
        lifecycleScope.launchWhenStarted {
            viewModel.state.collect(ViewStateCollector(this@MultiIssueContentPresenterFragment))
        }
        lifecycleScope.launchWhenStarted(
            MultiIssueContentPresenterFragmentOnCustomViewCreatedClosure4(savedInstanceState, this)
        )
    }

    /**
     * Dropping the view references keeps null-safe callers such as setCurrentPage from touching a
     * destroyed view.
     */
    override fun onCustomDestroyView() {
        super.onCustomDestroyView()
        viewPager?.removeOnPageChangeListener(this)
        viewPager = null
        progressBar = null
    }

    /**
     * Adds the publication name of the issue at the current pager index, then the current
     * fragment's own params, which replace any keys of the same name. Without a view the map is
     * empty.
     */
    override fun getTrackingParams(): Map<String, String> {
        val map = HashMap<String, String>()
        viewPager?.let { viewPager ->
            val viewPagerItem = viewPager.currentItem
            map["PUBLICATION_NAME"] =
                issueAdapter.issueList[viewPagerItem].publication.name
            val currentFragment = issueAdapter.currentFragment
            currentFragment?.let { fragment ->
                map.putAll(fragment.trackingParams)
            }
        }
        return map
    }

    /**
     * When content is pushed (count above 0), the current page fragment is held at STARTED and its
     * menu is hidden. When the stack empties again, it may resume and shows its menu. The check
     * throws IllegalStateException if this is called off the main thread.
     */
    override fun onBackStackChanged() {
        val backStackEntryCount = childFragmentManager.backStackEntryCount
        val contentLoaderFragment = issueAdapter.currentFragment
        contentLoaderFragment?.let { fragment ->
            val isSelected = backStackEntryCount == 0
            check(Looper.getMainLooper().thread == Thread.currentThread()) {
                "Invalid usage: Can only be called from main thread"
            }
            childFragmentManager
                .beginTransaction()
                .setMaxLifecycle(fragment, if (isSelected) {
                    Lifecycle.State.RESUMED
                } else {
                    Lifecycle.State.STARTED
                }).commit()
            fragment.setMenuVisibility(isSelected)
        }
    }

    /**
     * Leaving the screen is the only response to an empty issue list.
     */
    private fun showNoIssueFound() {
        logger.error { "No issues to show" }
        findNavController().navigateUp()
    }

    /**
     * Every ContentLoaderFragment child is refreshed on each scroll callback, not only the visible
     * one.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        childFragmentManager.fragments
            .filterIsInstance<ContentLoaderFragment>()
            .forEach { it.refresh() }
    }

    /**
     * Refreshes all content fragments once more when scrolling settles.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            childFragmentManager.fragments
                .filterIsInstance<ContentLoaderFragment>()
                .forEach { it.refresh() }
        }
    }

    /**
     * Rebuilds the options menu, resets article pages to their start in ARTICLES mode, and reports
     * the new position to subscribers of getPageChangeFlow.
     */
    override fun onPageSelected(position: Int) {
        requireActivity().invalidateOptionsMenu()

        if (presenterMode == PresenterMode.ARTICLES) {
            issueAdapter.currentFragment
                ?.scrollToPage(0)
        }
        pageChangeEvents.tryEmit(PageChangeEvent(position = position))
    }

    override fun getIssues(): List<Issue> {
        return issueAdapter.issueList
    }

    /**
     * Reports 0 when there is no view.
     */
    override fun getCurrentPosition(): Int {
        return viewPager?.currentItem ?: 0
    }

    override fun getPageChangeFlow(): Flow<PageChangeEvent> {
        return pageChanges
    }

    override fun getDisplayMode(): DisplayMode {
        return getActionBarConfig()?.run {
            if (isModal) {
                DisplayMode.MODAL
            } else {
                DisplayMode.EMBEDDED
            }
        } ?: DisplayMode.EMBEDDED
    }

    override fun isNavigationEnabled(): Boolean {
        return getActionBarConfig()?.isNavigationEnabled ?: true
    }

    /**
     * Dialogs are shown under their class's simple name and never enter the back stack. Other
     * fragments go into content_container on the back stack under IssuePagerFragment.TAG, which is
     * the name popToIssuePager pops by.
     */
    open fun addContentFragment(fragment: Fragment) {
        if (fragment is DialogFragment) {
            fragment.show(childFragmentManager, fragment.javaClass.simpleName)
        } else {
            childFragmentManager.addFragment(
                fragment,
                R.id.content_container,
                addToBackStack = true,
                name = IssuePagerFragment.TAG
            )
        }
    }

    /**
     * Because addContentFragment names each pushed entry with the same tag, the inclusive pop
     * clears the pushed content back to the pager. If the manager throws IllegalStateException,
     * the pop is skipped.
     */
    fun popToIssuePager() {
        if (childFragmentManager.backStackEntryCount > 0) {
            try {
                childFragmentManager.popBackStack(
                    IssuePagerFragment.TAG,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            } catch (exception: IllegalStateException) {
                // ignored
            }
        }
    }

    /**
     * Matches the four forms checked in handleActionUrl.
     */
    override fun getSupportedActionUrls(): List<Pattern> {
        return listOf(
            "pkapp:action/presentCurrentIssue".toPattern(),
            PATTERN_OPEN_PREVIOUS_ISSUE,
            PATTERN_OPEN_NEXT_ISSUE,
            PATTERN_OPEN_ISSUE_IN_PAGER
        )
    }

    /**
     * Creates one fragment per issue through the factory and tracks the primary fragment so that
     * one-shot requests reach the right page.
     */
    class IssueAdapter(
        fragment: Fragment,
        private val storytellingFragmentFactory: StorytellingFragmentFactory
    ) : BaseFragmentStatePagerAdapter(fragment) {

        private val issues: MutableList<Issue> = ArrayList()
        /**
         * Updated in setPrimaryItem; null when the primary item is not a ContentLoaderFragment.
         */
        var currentFragment: ContentLoaderFragment? = null
            private set
        /**
         * A one-shot request to open an issue at a given page, consumed by the first matching
         * primary fragment.
         */
        private var pendingPage: Pair<Issue, Int>? = null
        private var pendingIntent: Pair<String, Intent>? = null

        override fun getItem(position: Int): Fragment {
            val issue = issues[position]
            return storytellingFragmentFactory.createFragment(issue)
        }

        override fun getCount(): Int {
            return issues.size
        }

        /**
         * A pending request is matched against the new primary fragment's content identifier and
         * cleared before it is applied, so it runs at most once. A non-matching fragment leaves it
         * waiting for a later page.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            currentFragment = if (`object` is ContentLoaderFragment) {
                `object`
            } else {
                null
            }
            if (`object` is ContentLoaderFragment) {
                if (pendingPage != null || pendingIntent != null) {
                    pendingPage?.let { (issue, page) ->
                        if (`object`.contentIdentifier == issue.contentIdentifier) {
                            pendingPage = null
                            `object`.scrollToPage(page)
                        }
                    }
                    pendingIntent?.let { (issueId, intent) ->
                        if (issueIdOf(`object`.contentIdentifier) == issueId) {
                            pendingIntent = null
                            `object`.handleIntent(intent)
                        }
                    }
                }
            }
        }

        /**
         * A read-only view of the live list, so it reflects later setIssues calls, and the
         * comparison in updateIssues uses element equality.
         */
        val issueList: List<Issue>
            get() = Collections.unmodifiableList(issues)

        fun setPendingPage(pageInfo: Pair<Issue, Int>?) {
            pendingPage = pageInfo
        }

        /**
         * Replaces every issue and tells the pager to rebuild its pages.
         */
        fun setIssues(issues: List<Issue>) {
            this.issues.clear()
            this.issues.addAll(issues)
            notifyDataSetChanged()
        }
    }

    companion object : KLogging() {
        /**
         * Bundle key for the id of the issue shown when state is saved.
         */
        private const val STATE_CURRENT_ISSUE = "STATE_CURRENT_ISSUE"
    }
}
