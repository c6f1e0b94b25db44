/*
 * Shows one issue's pages and routes every navigation, sharing, bookmark and print request for
 * them. Pages that take part in paging live in a ViewPager fed by StorytellingPagerAdapter, while
 * a page marked as excluded from paging is placed alone in a child container, optionally on the
 * child back stack, and the back stack count decides whether this fragment may be RESUMED or only
 * STARTED. Action URLs (routed here between onStart and onStop), storytelling widget actions, menu
 * clicks and activity results all end in displayPage, the sharing helpers, view model bookmark
 * updates or the web and external openers. Nothing is shown until setIssue supplies the issue and
 * picks the first page from the launch arguments, a stored StorytellingState or saved instance
 * state.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import app.navigation.NavigationDirections
import com.raltalor.purple.android.R
import com.raltalor.purple.android.ui.BaseFragment
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.ActivityTitleHost as PurpleActivity
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlHandler
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.actionurls.DynamicResourcesActionUrlParser
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import com.raltalor.purple.android.commons.ktx.scopeWithDispatcher
import com.raltalor.purple.android.commons.ktx.named
import com.raltalor.purple.android.commons.utils.ActivityUtils
import com.raltalor.purple.android.commons.view.EmbeddableViewPager
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.kiosk.purchases.PurchaseManager
import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle as TocStyle
import com.raltalor.purple.android.lifecycle.launchOnViewLifecycle
import com.raltalor.purple.android.presenter.ContentPresenter
import com.raltalor.purple.android.presenter.storytelling.sharing.MultiPageShareDialogFragment
import com.raltalor.purple.android.presenter.storytelling.sharing.SharingManager
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.ui.web.DisplayMode
import com.raltalor.purple.android.ui.web.IssueContentRequestHandler
import com.raltalor.purple.android.ui.web.JavaScriptApiUtil
import com.raltalor.purple.android.ui.web.WebFragment
import com.raltalor.purple.android.ui.web.WebFragmentArgs
import com.raltalor.purple.android.web.WebFragmentContext
import com.raltalor.purple.storytellingengine.android.StorytellingState
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction as STAction
import com.raltalor.purple.storytellingengine.android.widget.action.STJumpToPageAction
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenActionUrlAction
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenActionUrlsAction
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment
import databinding.FragmentIssuePagerBinding
import com.raltalor.purple.android.R as DesignR
import drawables.Drawables
import events.ActionUrlOpenedEvent
import events.BuyButtonClickedEvent
import events.ContentMetricEvent
import app.tracking.events.PageOpenedEvent as IssuePageViewedEvent
import app.tracking.events.AppContentSharedEvent as IssueSharedEvent
import app.tracking.events.PresenterContentPageOpenedEvent as PageViewedEvent
import app.tracking.events.PresenterContentPreviewTocOpenedEvent as PreviewTocOpenedEvent
import events.ShopOpenedEvent
import app.tracking.events.PresenterContentTocOpenedEvent as TocOpenedEvent
import helpers.FileUris
import bundler.MetadataBundler as IssueBundles
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import javax.inject.Inject
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import issues.Issue as BaseIssue
import issues.ContentIds
import mu.KLogging
import com.raltalor.purple.android.ui.web.UriSchemes
import app.issue.pager.IssuePagerModule as ArgumentsModule
import pager.ContentMetaData
import app.issue.pager.ContentSource as ContentPresenterHost
import pager.IssuePagerComponentProvider
import pager.IssuePagerConfiguration
import pager.JumpToElementInfo
import pager.PreviewPurchaseListener
import app.issue.pager.StorytellingFragmentFactory
import pager.StorytellingFragmentHost
import com.raltalor.purple.android.ui.PagerViewModelFactory as ViewModelFactory
import patterns.ActionUrlPatterns
import presenter.PresenterContext
import presenter.TrackingParameterProvider
import provider.PurpleContentProvider
import screens.ContentScreen
import screens.IssuePageScreen
import screens.IssueScreen
import screens.PageScreen
import screens.TocScreen
import sharing.ShareIntents
import toc.TocConfiguration
import toc.TocPopupWindow
import ui.DisplayUtils
import ui.FragmentUtils
import views.applyTint

/**
 * Hosts the storytelling pages, action URL routing, preview purchase buttons and its own
 * dependency component. It must sit directly under a ContentLoaderFragment, since inject throws
 * otherwise, and several methods later walk further up the parent chain to reach such a fragment
 * again.
 */
class IssuePagerFragment :
    BaseFragment(R.layout.fragment_issue_pager),
    ContentPresenterHost,
    ViewPager.OnPageChangeListener,
    StorytellingFragmentHost,
    FragmentManager.OnBackStackChangedListener,
    ActionUrlHandler,
    PreviewPurchaseListener,
    IssuePagerComponentProvider {

    companion object : KLogging() {

        val EXTERNAL_FRAGMENT_TAG = "EXTERNAL_FRAGMENT"

        const val TAG = "IssuePagerFragment"

        /**
         * Packs everything the fragment later reads lazily into its arguments Bundle; the same
         * Bundle is also handed to ArgumentsModule in inject, so these key strings must stay in
         * step with both readers. The initial page is stored only when given, and setIssue treats
         * a missing "initial_page" entry as starting without a target page.
         */
        fun newInstance(
            baseIssue: BaseIssue,
            contentBundle: ContentBundle,
            disableTocMenuButton: Boolean,
            tocStyle: TocStyle,
            tocPageLabelsEnabled: Boolean,
            contentShareIconDisabled: Boolean,
            initialPage: OpenContentParams.InitialPageInfo?
        ): IssuePagerFragment {
            val result = IssuePagerFragment()
            val arguments = Bundle()
            arguments.putString("ARG_ISSUE_ID", baseIssue.id)
            arguments.putString("ARG_CONTENT_ID", baseIssue.contentId)
            arguments.putString("ARG_CONTENT_NAME", baseIssue.name)
            arguments.putInt("ARG_CONTENT_VERSION", baseIssue.version)
            arguments.putParcelable("ARG_CONTENT_BUNDLE", contentBundle)
            arguments.putBoolean("ARG_DISABLE_TOC_BUTTON", disableTocMenuButton)
            // Only the ordinal is stored, so reordering the TocStyle constants changes which style
            // an existing arguments Bundle maps back to.
            arguments.putInt("ARG_TOC_STYLE", tocStyle.ordinal)
            arguments.putBoolean("ARG_TOC_PAGE_LABELS_ENABLED", tocPageLabelsEnabled)
            arguments.putBoolean("ARG_PREVIEW", baseIssue.isPreview)
            arguments.putBoolean("ARG_CONTENT_SHARE_ICON_DISABLED", contentShareIconDisabled)
            initialPage?.let {
                arguments.putParcelable("initial_page", initialPage)
            }
            result.arguments = arguments
            return result
        }
    }

    /**
     * A provider rather than an instance: showTocPopup calls get() each time it builds a popup.
     */
    @Inject
    lateinit var purpleContentProviderProvider: javax.inject.Provider<PurpleContentProvider>

    @Inject
    lateinit var trackingManager: TrackingManager

    @Inject
    lateinit var issuePagerConfiguration: IssuePagerConfiguration

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<IssuePagerFragmentViewModel>

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    @Inject
    lateinit var sharingManager: SharingManager

    @Inject
    lateinit var purchaseManager: PurchaseManager

    /**
     * Supplies the tracking source and parameters attached to issue-level screens and events
     * throughout this class.
     */
    @Inject
    lateinit var openContentParams: OpenContentParams

    /**
     * Read on first use and then cached; throws IllegalArgumentException when the arguments lack
     * the id. It also keys the view model and the state store lookup, so the arguments must be set
     * before viewModel is first touched.
     */
    internal val contentId: String by lazy {
        requireArguments().getString("ARG_CONTENT_ID")
            ?: throw IllegalArgumentException("No content id")
    }

    internal val contentName: String by lazy {
        requireArguments().getString("ARG_CONTENT_NAME")
            ?: throw IllegalArgumentException("No content name")
    }

    /**
     * The bundle handed in through newInstance. findCurrentContent, the TOC popup,
     * onActivityResult and setIssue use this one, while handleActionUrl, jumpToPage,
     * handleJumpToElementAction and the sharing helpers read the bundle held by
     * issuePagerConfiguration or the view model configuration.
     */
    private val contentBundle: ContentBundle by lazy {
        requireArguments().getParcelable<ContentBundle>("ARG_CONTENT_BUNDLE")
            ?: throw IllegalArgumentException("No content bundle")
    }

    /**
     * These menu item references outlive a single inflation: onCreateOptionsMenu copies the
     * previous print and bookmark items' visibility and icon onto the freshly inflated items
     * before replacing the references.
     */
    private var tocMenuItem: MenuItem? = null

    internal var bookmarkMenuItem: MenuItem? = null

    private var shareMenuItem: MenuItem? = null

    private var printMenuItem: MenuItem? = null

    /**
     * Created in onCreate; the adapter only gets its issue and pages when setIssue runs, so
     * adapter.issue is null before that and most issue-dependent actions quietly do nothing.
     */
    internal var pagerAdapter: StorytellingPagerAdapter? = null

    /**
     * Keeps the instance state from onCreate until setIssue; a null value there is what marks the
     * first start, and its "STATE_CURRENT_PAGE" entry restores the page after recreation.
     */
    private var savedState: Bundle? = null

    /**
     * At most one popup exists: showTocPopup dismisses any previous one, its dismiss listener
     * clears this field, and onCustomViewDestroyed dismisses it too.
     */
    private var tocPopup: TocPopupWindow? = null

    /**
     * Set through setTocConfiguration; calculateTocPopupDimensions calls checkNotNull on it, so
     * the popup cannot be sized before a configuration arrives, and until then updateTocMenuItem
     * keeps the TOC item hidden.
     */
    private var tocConfiguration: TocConfiguration? = null

    private var viewBinding: FragmentIssuePagerBinding? = null

    /**
     * Keyed by contentId, so pagers for different content under the same ViewModelStore get
     * separate view models while a recreated fragment for the same content gets its existing one
     * back.
     */
    internal val viewModel: IssuePagerFragmentViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(
            contentId,
            IssuePagerFragmentViewModel::class.java
        )
    }

    /**
     * A SupervisorJob lets cancelChildren drop the previous bookmark collection without leaving
     * the scope unusable; only onDestroy cancels menuScope for good.
     */
    private val menuJob = SupervisorJob()

    private val menuScope =
        menuJob.scopeWithDispatcher(Dispatchers.Main).named("IssuePagerFragmentMenu")

    private lateinit var issuePagerFragmentComponent: StorytellingInjector

    /**
     * The patterns offered to ActionUrlManager; each one has a matching branch in handleActionUrl
     * or handleJumpToElementAction.
     */
    override val supportedActionUrls: MutableStateFlow<List<Pattern>> = MutableStateFlow(
        listOf(
            ActionUrlPatterns.PAGE_BY_ID,
            ActionUrlPatterns.PAGE_BY_ALIAS,
            ActionUrlPatterns.PAGE_BY_INDEX,
            ActionUrlPatterns.ADD_BOOKMARK,
            ActionUrlPatterns.SHARE_PAGE,
            ActionUrlPatterns.SHARE_ISSUE,
            ActionUrlPatterns.SHARE,
            ActionUrlPatterns.TOC,
            ActionUrlPatterns.JUMP_TO_PAGE_ELEMENT,
            ActionUrlPatterns.JUMP_TO_ELEMENT
        )
    )

    @Inject
    lateinit var storytellingFragmentFactory: StorytellingFragmentFactory

    @Inject
    lateinit var presenterContext: PresenterContext

    /**
     * True only while the fragment is added, counted as user visible by FragmentUtils, and nothing
     * occupies the overlay container. Share handling, share menu visibility and TOC menu
     * visibility all depend on it, so an open overlay hides those items after the next menu
     * refresh.
     */
    val isExternallyAvailable: Boolean
        get() {
            if (!isAdded) {
                return false
            }
            return FragmentUtils.isUserVisible(this) &&
                childFragmentManager.findFragmentById(R.id.overlay_container) == null
        }

    /**
     * Runs each time the menu is invalidated: page change, back stack change, view model event or
     * setIssue. cancelChildren before launch keeps only one bookmark collection alive, so a
     * previous page's bookmark state cannot overwrite the icon for the page now shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val contentPage = findCurrentContent()
        if (contentPage != null) {
            menuJob.cancelChildren()
            menuScope.launch {
                viewModel.getBookmarkState(contentPage)
                    .catch(IssuePagerFragmentOnPrepareOptionsMenuClosure1x1())
                    .collect { bookmarkState ->
                        val isBookmarked = bookmarkState is IssuePagerFragmentViewModel.BookmarkMenuState.Visible &&
                            bookmarkState.bookmarks.isNotEmpty()
                        // A state counts as bookmarked only when it is Visible with a non-empty
                        // list; every other emission, non-Visible states included, shows the add
                        // icon, and the item is made visible and enabled either way (still hidden
                        // for previews).
                        setBookmarkMenuItemVisible(true)
                        if (isBookmarked) {
                            showRemoveBookmarkMenuState()
                        } else {
                            showAddBookmarkMenuState()
                        }
                    }
            }
        }
        // TOC and share visibility are recalculated even when there is no current content; print
        // visibility is only updated through updateMenuItems.
        updateTocMenuItem()
        updateShareMenuItem()
    }

    /**
     * Re-tracks the current page whenever this fragment resumes, which also happens when
     * setPagerVisible raises the max lifecycle back to RESUMED after an excluded page closes.
     * Metrics come from parsing the page's customData as ContentMetaData; one ContentMetricEvent
     * is sent per entry, and none when parsing yields null.
     */
    override fun onResume() {
        super.onResume()
        val page = findCurrentContent()
        if (page != null) {
            trackingManager.trackScreen(PageScreen(contentId, contentName, page))
            JavaScriptApiUtil.parseAs<ContentMetaData>(page.customData)
                ?.metrics
                ?.forEach { entry ->
                    trackingManager.trackEvent(ContentMetricEvent(contentId, contentName, page, entry.key, entry.value))
                }
            pagerAdapter?.issue?.let { issue ->
                val trackingConfig = openContentParams.trackingConfig
                trackingManager.trackScreen(
                    IssueScreen(
                        trackingConfig.source,
                        issue,
                        trackingConfig.parameters
                    )
                )
            }
        }
        // Pairs with onSaveInstanceState: the adapter is told state is no longer saved once the
        // fragment is interactive again.
        pagerAdapter?.setStateSaved(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Set before super so the adapter already knows state is being saved while the superclass
        // writes it.
        pagerAdapter?.setStateSaved(true)
        super.onSaveInstanceState(outState)
    }

    /**
     * Branches are tried in a fixed order and the first match wins: SHARE, SHARE_ISSUE,
     * PAGE_BY_ALIAS, PAGE_BY_INDEX, PAGE_BY_ID, TOC, SHARE_PAGE, ADD_BOOKMARK, then the
     * jump-to-element patterns. A matched URL is usually reported as handled even when its target
     * page is missing; false comes only from a non-numeric page index, a SHARE_PAGE match that
     * sharePage rejects, or no match at all.
     */
    override suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean {
        val uri = actionUrl.actionUri
        val input = uri.toString()
        val articleMatcher = ActionUrlPatterns.PAGE_BY_ID.matcher(input)
        val issueMatcher = ActionUrlPatterns.PAGE_BY_ALIAS.matcher(input)
        val pageIndexMatcher = ActionUrlPatterns.PAGE_BY_INDEX.matcher(input)
        val pageOffsetMatcher = ActionUrlPatterns.ADD_BOOKMARK.matcher(input)
        val issueShareMatcher = ActionUrlPatterns.SHARE_PAGE.matcher(input)
        val sharePageMatcher = ActionUrlPatterns.SHARE_ISSUE.matcher(uri.toString())
        val searchMatcher = ActionUrlPatterns.SHARE.matcher(uri.toString())
        // This local shadows the contentBundle property, so every lookup in this method, the TOC
        // check included, goes through the configuration's bundle.
        val contentBundle = issuePagerConfiguration.contentBundle
        val contentIndex = contentBundle.index

        // The SHARE and SHARE_ISSUE branches only claim the URL while isExternallyAvailable holds;
        // otherwise the URL falls through to the checks below.
        if (searchMatcher.matches() && isExternallyAvailable) {
            val issue = pagerAdapter?.issue
            val pageContent = findCurrentContent()
            if (issue != null && pageContent != null) {
                shareContent(issue, pageContent)
            }
            return true
        }

        if (sharePageMatcher.matches() &&
            issuePagerConfiguration.isSharingEnabled &&
            isExternallyAvailable
        ) {
            val issue = pagerAdapter?.issue
            if (issue != null) {
                shareIssue(issue)
            }
            return true
        }

        // navigation by alias
        if (issueMatcher.matches()) {
            // An unknown alias changes nothing but still consumes the URL.
            contentIndex.findContentByAlias(issueMatcher.group(1))?.run {
                showPage(this)
            }
            return true
        }

        if (pageIndexMatcher.matches()) {
            // The captured group must parse as Int: "12" leads to findContentByPageIndex(12) and
            // true, while "abc" yields null and the method returns false without trying the later
            // patterns.
            return pageIndexMatcher.group(1)?.toIntOrNull()?.let { pageIndex ->
                // navigation by page index
                contentIndex.findContentByPageIndex(pageIndex)?.run {
                    showPage(this)
                }
                true
            } ?: false
        }

        // default navigation
        if (articleMatcher.matches()) {
            val group = articleMatcher.group(1)
            contentIndex.findContentById(group)?.run {
                showPage(this)
            }
            return true
        }

        if (ActionUrlPatterns.TOC.matcher(input).matches()) {
            val navigation = ContentBundleUtils.getNavigation(contentBundle)
            // A navigation with a single node is treated like no navigation: only a warning is
            // logged, yet the URL is still reported as handled.
            if (navigation != null && navigation.navigationNodes.size > 1) {
                showTocPopup()
            } else {
                logger.warn {
                    "No ToC available for: " + issuePagerConfiguration.contentName
                }
            }
            return true
        }
        if (issueShareMatcher.matches()) {
            // The captured group goes to sharePage as a page alias, where "." stands for the
            // current page.
            val captionId = issueShareMatcher.group(1) ?: return false
            return sharePage(findCurrentContent(), captionId)
        }

        if (pageOffsetMatcher.matches()) {
            addBookmark()
            return true
        }

        // Checked last, so a URL matching any earlier pattern never reaches the element jump.
        if (handleJumpToElementAction(uri)) {
            return true
        }

        return false
    }

    override suspend fun getScreenshotOfCurrentPage(): Bitmap? {
        // creating the screenshot needs to access the view on the main thread
        return withContext(Dispatchers.Main) { createScreenshot() }
    }

    override suspend fun getCurrentContent(): Content? = findCurrentContent()

    override suspend fun getIssue(): BaseIssue? = pagerAdapter?.issue

    override fun getContentPresenter(): ContentPresenter = presenterContext.contentPresenter

    override fun onRestorePurchasesClicked() {
        viewModel.restorePurchases()
    }

    override fun onBuyClicked() {
        viewModel.buy()
        trackingManager.trackEvent(BuyButtonClickedEvent(contentId, contentName))
        trackingManager.trackEvent(ShopOpenedEvent(issuePagerConfiguration.publication))
    }

    /**
     * Picks the purchased or the general info URL from the presenter configuration and reads
     * display options from it; an EMBEDDED display mode is passed on as the disableAppMenu flag of
     * openInWebFragment, and opening externally is not allowed from here.
     */
    override fun onMoreInfoClicked(purchased: Boolean) {
        val configuration = presenterContext.configuration
        val bundleUri = Uri.parse(if (purchased) configuration.purchasedInfoUrl else configuration.infoUrl)
        val options = DynamicResourcesActionUrlParser.parse(
            ActionUrl(bundleUri),
            false,
            true
        )
        val isModal = options.displayMode == DisplayMode.EMBEDDED
        openInWebFragment(
            bundleUri,
            options.titleBar, options.appLogo, options.statusBar, options.controls, isModal,
            false
        )
    }

    override fun onLoginClicked() {
        viewModel.login()
    }

    /**
     * On every scroll callback each StorytellingFragment child, not only the visible one, receives
     * a new Rect whose edges are all zero.
     */
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        val rect = Rect()
        childFragmentManager.fragments.forEach {
            if (it is StorytellingFragment) {
                it.setVisibleRect(rect)
            }
        }
    }

    /**
     * Invalidating the menu is how the bookmark, share and TOC items follow the newly shown page.
     * ViewPager does not report the item it starts on, which is why setIssue calls this with 0
     * itself.
     */
    override fun onPageSelected(position: Int) {
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Repeats the same visible-rect update once the pager comes to rest.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            val rect = Rect()
            childFragmentManager.fragments.forEach {
                if (it is StorytellingFragment) {
                    it.setVisibleRect(rect)
                }
            }
        }
    }

    /**
     * Saves the content's pageIndex, not the pager position: if position 2 holds content with
     * pageIndex 5, then 5 is written and setIssue later looks the page up by index 5. Nothing is
     * written while the adapter has no pages or there is no view, and a page shown in the excluded
     * container is not recorded here.
     */
    override fun onCustomSaveInstanceState(outState: Bundle) {
        super.onCustomSaveInstanceState(outState)
        val currentPage = viewBinding?.pagerStorytellingPages?.currentItem
        val excludeAdaptedItems = pagerAdapter?.pages
        if (currentPage != null && excludeAdaptedItems != null && excludeAdaptedItems.isNotEmpty()) {
            excludeAdaptedItems[currentPage]?.let { content ->
                outState.putLong("STATE_CURRENT_PAGE", content.pageIndex.toLong())
            }
        }
    }

    /**
     * The adapter exists before any view, so onCustomViewCreated can attach it at once even though
     * its issue arrives later through setIssue.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // store this for later use when the issue is set
        savedState = savedInstanceState
        setHasOptionsMenu(true)
        pagerAdapter = StorytellingPagerAdapter(this, storytellingFragmentFactory)
    }

    override fun onCustomViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCustomViewCreated(view, savedInstanceState)
        logger.warn {
            "fragment view created"
        }

        // The binding lives only between view creation and onCustomViewDestroyed; requireBinding
        // throws outside that window.
        viewBinding = FragmentIssuePagerBinding.bind(view)
        val binding = requireBinding()
        val viewPager: EmbeddableViewPager = binding.pagerStorytellingPages
        viewPager.adapter = pagerAdapter
        viewPager.overScrollMode = View.OVER_SCROLL_NEVER
        viewPager.setAnimationCacheEnabled(false)
        // Registers this fragment for page changes so onPageSelected and the scroll callbacks
        // fire.
        viewPager.addOnPageChangeListener(this)
        binding.progressPagesLoading.applyTint(R.color.loading_indicator)

        // Back stack changes drive pager visibility through onBackStackChanged; the listener is
        // removed again when the view is destroyed.
        childFragmentManager.addOnBackStackChangedListener(this)

        // Two separate collectors watch viewModel.events: this one only invalidates the menu, the
        // next one passes events to ToastStateCollector.
        launchOnViewLifecycle {
            viewModel.events
                .collect {
                    requireActivity().invalidateOptionsMenu()
                }
        }
        launchOnViewLifecycle {
            viewModel.events.collect(ToastStateCollector(this@IssuePagerFragment))
        }
        launchOnViewLifecycle {
            // Any error from the view model ends in showError, which leaves the screen through
            // navigateUp when a view exists.
            viewModel.errors.collect { showError(it) }
        }
        launchOnViewLifecycle {
            viewModel.issueState.collect(BookmarkStateCollector(this@IssuePagerFragment))
        }
    }

    override fun inject(component: ActivityComponent) {
        val parent = parentFragment
        if (parent !is ContentLoaderFragment) {
            throw IllegalStateException("parentFragment is not ContentLoaderFragment")
        }
        val builder = parent.contentLoaderComponent.issuePagerFragmentComponentBuilder()
        issuePagerFragmentComponent = builder.argumentsModule(ArgumentsModule(requireArguments()))
            .fragment(this)
            .build()
        getComponent().inject(this)
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so action URLs are not routed here once stopped. Capping
        // the max lifecycle at STARTED in setPagerVisible keeps this registration in place while
        // an excluded page is on top.
        actionUrlManager.addActionUrlHandler(this)
    }

    override fun onStop() {
        actionUrlManager.removeActionUrlHandler(this)
        super.onStop()
    }

    /**
     * Undoes the view-bound setup: back stack listener, running menu collections, the TOC popup
     * and finally the binding, after which requireBinding throws.
     */
    override fun onCustomViewDestroyed() {
        super.onCustomViewDestroyed()
        childFragmentManager.removeOnBackStackChangedListener(this)
        menuJob.cancelChildren()
        tocPopup?.dismiss()
        tocPopup = null
        viewBinding = null
    }

    override fun onDestroy() {
        // Cancels the scope itself, not just its children, so no menu work can start after the
        // fragment is destroyed.
        menuScope.cancel()
        super.onDestroy()
    }

    override fun onDestroyOptionsMenu() {
        // Stops the bookmark collection so it no longer writes to menu items that are being torn
        // down.
        menuJob.cancelChildren()
        super.onDestroyOptionsMenu()
    }

    /**
     * An empty child back stack means no excluded page is stacked on top, so the pager may be
     * RESUMED; any entry caps it at STARTED. Example: pushing an excluded page makes the count 1
     * and drops the fragment to STARTED; popping it brings the count back to 0, onResume runs
     * again and re-tracks the current page.
     */
    override fun onBackStackChanged() {
        if (pagerAdapter != null) {
            val manager = childFragmentManager
            setPagerVisible(manager.backStackEntryCount == 0)
        }
        updateMenuItems()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A showing popup is resized and moved with values recomputed for the new configuration,
        // using the same two calculations as showTocPopup.
        tocPopup?.let { popup ->
            val popupDimensions = calculateTocPopupDimensions()
            popup.reposition(calculateTocPopupPosition(popupDimensions), popupDimensions)
        }
    }

    /**
     * Each inflated menu starts with share and TOC hidden until onPrepareOptionsMenu sets them.
     * Print, when the print_enabled resource allows it, keeps the previous print item's
     * visibility; bookmark keeps the previous item's visibility and icon, falling back to the
     * configuration when there was none. The bookmark item starts disabled and is enabled by
     * setBookmarkMenuItemVisible.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.issue_pager, menu)
        if (resources.getBoolean(R.bool.print_enabled)) {
            val initialVisible = printMenuItem?.isVisible ?: false
            val search =
                menu.findItem(R.id.menu_print).apply {
                    this.isVisible = initialVisible
                }
            search.applyIcon(DesignR.bool.custom_print_icon, R.drawable.ic_print, R.drawable.ic_print_custom)
            printMenuItem = search
        }
        val shareIssue = menu.findItem(R.id.menu_share).apply {
            this.isVisible = false
        }
        shareIssue.applyIcon(R.bool.custom_share_icon, R.drawable.ic_share, R.drawable.ic_share_custom)
        shareMenuItem = shareIssue
        val bookmark = bookmarkMenuItem
        val bookmarkItem = menu.findItem(R.id.menu_bookmark).apply {
            this.isEnabled = false
            // Without a previous item, the bookmark is visible only when bookmarks are enabled and
            // the content is not a preview.
            this.isVisible = bookmark?.isVisible
                ?: (issuePagerConfiguration.isBookmarksEnabled && !issuePagerConfiguration.isPreview)
        }
        if (bookmark != null) {
            bookmarkItem.icon = bookmark.icon
        } else {
            bookmarkItem.applyIcon(
                DesignR.bool.custom_bookmark_icon,
                R.drawable.ic_bookmark_add,
                R.drawable.ic_bookmark_add_custom
            )
        }
        bookmarkMenuItem = bookmarkItem
        val tocItem = menu.findItem(R.id.menu_toc).apply {
            this.isVisible = false
        }
        tocItem.applyIcon(DesignR.bool.custom_toc_icon, R.drawable.ic_toc, R.drawable.ic_toc_custom)
        tocMenuItem = tocItem
    }

    /**
     * Each branch returns true once it has claimed the item; other ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        when {
            itemId == android.R.id.home -> {
                findNavController().navigateUp()
                return true
            }

            itemId == R.id.menu_bookmark -> {
                // Screenshot, page and state are captured synchronously while the view still shows
                // the page being bookmarked, before the view model works with them.
                val pageScreenshot = createScreenshot()
                val currentPage = findCurrentContent()
                val sharingState = createStorytellingState()
                // The item is disabled to block a second toggle until setBookmarkMenuItemVisible
                // enables it again on the next bookmark state; without an issue nothing is sent
                // and the item stays enabled.
                pagerAdapter?.issue?.let { baseIssue ->
                    item.isEnabled = false
                    viewModel.updateBookmark(
                        baseIssue,
                        currentPage,
                        pageScreenshot,
                        IssuePagerFragmentViewModel.BookmarkAction.TOGGLE,
                        sharingState
                    )
                }

                return true
            }

            itemId == R.id.menu_toc -> {
                showTocPopup()
                return true
            }

            itemId == R.id.menu_share -> {
                val issue = pagerAdapter?.issue
                val content = findCurrentContent()
                if (issue != null && content != null) {
                    shareContent(issue, content)
                }
                return true
            }

            itemId == R.id.menu_print -> {
                // The print URL comes from the page's customData parsed as ContentMetaData;
                // without one the click is consumed and nothing happens, matching
                // updatePrintMenuItem, which hides the item in that case.
                val printUrl = findCurrentContent()?.customData
                    ?.let { JavaScriptApiUtil.parseAs<ContentMetaData>(it) }
                    ?.printUrl

                if (printUrl != null) {
                    // Runs in the fragment's lifecycleScope, so it is cancelled with the fragment
                    // rather than with its view. File resolution moves to Dispatchers.IO, a
                    // missing PrintManager ends the job silently, and the job is printed under
                    // contentName with default PrintAttributes.
                    lifecycleScope.launch {
                        val printManager = ContextCompat.getSystemService(requireActivity(), PrintManager::class.java)
                            ?: return@launch
                        val resourceFile = withContext(
                            Dispatchers.IO,
                            IssuePagerFragmentOnOptionsItemSelectedFileClosure5x1x1(this@IssuePagerFragment, printUrl)
                        )
                        val printDocumentAdapter =
                            PdfPrintDocumentAdapter(
                                contentName,
                                resourceFile
                            )
                        val printAttributes = PrintAttributes.Builder().build()
                        printManager.print(
                            contentName,
                            printDocumentAdapter,
                            printAttributes
                        )
                    }
                }

                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStorytellingFragmentCreated(fragment: StorytellingFragment) = Unit

    /**
     * Menus are refreshed only when the adapter's current page record carries the same position as
     * the pager's current item, so loads of neighbouring pages do not cause extra invalidations.
     */
    fun onStorytellingFragmentLoaded(fragment: StorytellingFragment) {
        val currentPage = pagerAdapter?.currentPageFragment
        if (currentPage != null) {
            val position = currentPage.second as Int?
            val currentItem = requireBinding().pagerStorytellingPages.currentItem
            if (position != null && position == currentItem) {
                updateMenuItems()
            }
        }
    }

    override fun getComponent(): StorytellingInjector {
        return issuePagerFragmentComponent
    }

    /**
     * Looks the pager position up in the contents that take part in paging, filtered the same way
     * as in findCurrentContent. Example: contents A, B (excluded), C with the pager at position 1
     * gives C, whose display title, or "" when there is none, is returned under
     * CONTENT_PAGE_TITLE. An out-of-range position yields an empty map.
     */
    fun getPageTrackingParameters(): Map<String, String> {
        val map = HashMap<String, String>(1)
        val contents = contentBundle.index.contents.filter { !it.isExcludeFromPaging }
        val currentItem = requireBinding().pagerStorytellingPages.currentItem
        if (currentItem < contents.size) {
            val content = contents[currentItem]
            if (content != null) {
                map["CONTENT_PAGE_TITLE"] = ContentBundleUtils.getDisplayText(content.titles) ?: ""
            }
        }
        return map
    }

    /**
     * Same capture as the bookmark menu item, but passes ADD_ALWAYS where the menu item passes
     * TOGGLE.
     */
    private fun addBookmark() {
        val pageScreenshot = createScreenshot()
        val currentPage = findCurrentContent()
        val sharingState = createStorytellingState()
        pagerAdapter?.issue?.let { baseIssue ->
            viewModel.updateBookmark(
                baseIssue,
                currentPage,
                pageScreenshot,
                IssuePagerFragmentViewModel.BookmarkAction.ADD_ALWAYS,
                sharingState
            )
        }
    }

    /**
     * Draws the fragment's root view into a new ARGB_8888 bitmap sized from its locally visible
     * rect. In any orientation other than landscape the height is width × 0.75 rounded, so a
     * visible width of 1080 gives a 1080×810 bitmap and the rest of the view is cut off; in
     * landscape the visible height is used. Returns null, after a warning, when there is no view
     * or the visible rect has no area.
     */
    internal fun createScreenshot(): Bitmap? {
        val rect = Rect()
        val currentView = view
        if (currentView != null) {
            currentView.getLocalVisibleRect(rect)
            val width = rect.width()
            val height = rect.height()
            if (width > 0 && height > 0) {
                val screenHeight =
                    if (currentView.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        (width * 0.75f).roundToInt()
                    } else {
                        height
                    }
                val bitmap = Bitmap.createBitmap(width, screenHeight, Bitmap.Config.ARGB_8888)
                currentView.draw(Canvas(bitmap))
                return bitmap
            }
            logger.warn(IssuePagerFragmentCreateScreenshotClosure(width, height))
        } else {
            logger.warn {
                "Can not take fragment screenshot for null fragment."
            }
        }
        return null
    }

    /**
     * An excluded page in its own container takes priority over the pager. Otherwise the pager
     * position indexes the contents that take part in paging; a position outside that list, or a
     * missing view, gives null.
     */
    private fun findCurrentContent(): Content? {
        val currentFragment = childFragmentManager.findFragmentById(R.id.excluded_page_container)
        if (currentFragment is StorytellingFragment) {
            return currentFragment.getContent()
        }

        val currentPage = viewBinding?.pagerStorytellingPages?.currentItem
        currentPage?.let {
            val excludeAdaptedItems = contentBundle.index.contents.filter { !it.isExcludeFromPaging }
            if (currentPage >= 0 && currentPage < excludeAdaptedItems.size) {
                return excludeAdaptedItems[currentPage]
            }
        }

        return null
    }

    /**
     * The item is shown only while the current page declares a print URL; when no print item was
     * created because print_enabled is false this does nothing.
     */
    private fun updatePrintMenuItem() {
        printMenuItem?.apply {
            val printUrl = findCurrentContent()?.customData
                ?.let { JavaScriptApiUtil.parseAs<ContentMetaData>(it) }
                ?.printUrl
            this.isVisible = printUrl != null
        }
    }

    /**
     * Width is the large dimension unless the layout is not wide and the style is SMALL, or LARGE
     * without page labels; either way it is capped at the display width. Tablets in portrait get
     * the full display width and the height below the toolbar offset; otherwise the toolbar height
     * is taken off too, and phones in portrait are capped at 65% of the display. Example: phone
     * portrait, 2000 px high, toolbar top at 80 and 140 high gives min(1300, 1780) = 1300.
     */
    private fun calculateTocPopupDimensions(): TocPopupWindow.Dimensions {
        val r = resources
        val dm = r.displayMetrics
        val displayWidth = dm.widthPixels
        val displayHeight = dm.heightPixels
        var actionBarOffset = 0
        var actionBarHeight = 0

        // action bar position and height
        val hostActivity = activity
        if (hostActivity is PurpleActivity) {
            val actionBar = hostActivity.getToolbar()
            if (actionBar != null) {
                val location = IntArray(2)
                actionBar.getLocationOnScreen(location)
                actionBarOffset = location[1]
                actionBarHeight = actionBar.height
            }
        }

        // status bar height
        val isFullScreen = (
            requireActivity().window.decorView.systemUiVisibility
                and View.SYSTEM_UI_FLAG_FULLSCREEN
            ) == View.SYSTEM_UI_FLAG_FULLSCREEN
        // With the toolbar at the screen top and the window in full-screen mode, the status bar
        // height is used as the offset instead.
        if (actionBarOffset == 0 && isFullScreen) {
            actionBarOffset = getStatusBarHeight()
        }
        val orientation = r.configuration.orientation
        // Throws IllegalStateException when no TocConfiguration has been set yet.
        val config = checkNotNull(tocConfiguration)
        val tocStyle = config.tocStyle
        val maxPopupWidth = if (tocStyle != TocStyle.SMALL &&
            (tocStyle != TocStyle.LARGE || config.isPageLabelsEnabled) ||
            config.isWideLayout
        ) {
            min(
                displayWidth,
                r.getDimensionPixelSize(R.dimen.toc_popup_width_large)
            )
        } else {
            min(
                displayWidth,
                r.getDimensionPixelSize(R.dimen.toc_popup_width)
            )
        }
        if (DisplayUtils.isTablet(context)) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return TocPopupWindow.Dimensions(displayWidth, displayHeight - actionBarOffset)
            }
            return TocPopupWindow.Dimensions(maxPopupWidth, displayHeight - actionBarOffset)
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return TocPopupWindow.Dimensions(
                maxPopupWidth,
                min(
                    displayHeight * 65 / 100,
                    displayHeight - actionBarOffset - actionBarHeight
                )
            )
        }
        return TocPopupWindow.Dimensions(maxPopupWidth, displayHeight - actionBarOffset - actionBarHeight)
    }

    /**
     * The popup is right-aligned: x is display width minus popup width, e.g. 1080 − 720 = 360. It
     * sits directly below the toolbar, measured in window coordinates, when an action bar is
     * shown, and at the top otherwise. The cast expects the activity to be a PurpleActivity
     * whenever an action bar is shown.
     */
    private fun calculateTocPopupPosition(dimens: TocPopupWindow.Dimensions): TocPopupWindow.Position {
        val activity = requireActivity()
        val displayWidth = resources.displayMetrics.widthPixels
        if (DisplayUtils.isActionBarShown(activity)) {
            val actionBar = (activity as PurpleActivity).getToolbar()
            val location = intArrayOf(0, 0)
            var actionBarHeight = 0
            if (actionBar != null) {
                actionBar.getLocationInWindow(location)
                actionBarHeight = actionBar.height
            }
            return TocPopupWindow.Position(displayWidth - dimens.width, location[1] + actionBarHeight)
        }
        return TocPopupWindow.Position(displayWidth - dimens.width, 0)
    }

    /**
     * Must only run after setIssue has given the adapter its issue, since the !! throws otherwise.
     * A previous popup is closed first, the TOC screen is tracked through the presenter context's
     * tracking manager, and the popup starts from the current content. Preview and full content
     * emit different TOC events.
     */
    private fun showTocPopup() {
        tocPopup?.dismiss()
        tocPopup = null

        val dependencyProvider = presenterContext
        val cachedIssue = pagerAdapter?.issue!!
        val hostClientParameters = openContentParams.trackingConfig.parameters
        dependencyProvider.trackingManager.trackScreen(TocScreen(contentId, contentName, cachedIssue))

        val activity = requireActivity()
        val popupDimensions = calculateTocPopupDimensions()
        val popupPosition = calculateTocPopupPosition(popupDimensions)
        val popup = TocPopupWindow(
            context,
            this,
            contentBundle,
            purpleContentProviderProvider.get(),
            tocConfiguration,
            findCurrentContent(),
            popupDimensions
        )
        popup.showAtLocation(
            activity.findViewById<View>(android.R.id.content),
            Gravity.NO_GRAVITY,
            popupPosition.x,
            popupPosition.y
        )
        // apply the system ui visibility of the activity to the popup window
        popup.contentView.systemUiVisibility = activity.window.decorView.systemUiVisibility

        // Clearing the field on dismiss keeps onConfigurationChanged and the next showTocPopup
        // from touching a closed popup.
        popup.setOnDismissListener { tocPopup = null }
        val issueContentId = issuePagerConfiguration.contentId
        val issueContentName = issuePagerConfiguration.contentName
        if (issuePagerConfiguration.isPreview) {
            trackingManager.trackEvent(
                PreviewTocOpenedEvent(issueContentId, issueContentName, cachedIssue, hostClientParameters)
            )
        } else {
            trackingManager.trackEvent(
                TocOpenedEvent(issueContentId, issueContentName, cachedIssue, hostClientParameters)
            )
        }
        tocPopup = popup
    }

    /**
     * Visible only when sharing and the share button are both enabled, the content is not a
     * preview and isExternallyAvailable holds.
     */
    private fun updateShareMenuItem() {
        shareMenuItem?.apply {
            this.isVisible = (issuePagerConfiguration.isSharingEnabled && issuePagerConfiguration.isShareButtonEnabled) &&
                !issuePagerConfiguration.isPreview &&
                isExternallyAvailable
        }
    }

    private fun updateTocMenuItem() {
        tocMenuItem?.apply {
            // A missing TocConfiguration counts as disabled.
            this.isVisible = (tocConfiguration?.isEnabled ?: false) && isExternallyAvailable
        }
    }

    /**
     * The final invalidation triggers onPrepareOptionsMenu, which runs the TOC and share updates
     * again and restarts the bookmark collection for the current page.
     */
    private fun updateMenuItems() {
        updateTocMenuItem()
        updateShareMenuItem()
        updatePrintMenuItem()
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Preview content keeps the item hidden whatever the argument, and the item is re-enabled,
     * undoing the disabling done at inflation or on a bookmark click.
     */
    internal fun setBookmarkMenuItemVisible(visible: Boolean) {
        bookmarkMenuItem?.let { item ->
            item.isVisible = visible && !issuePagerConfiguration.isPreview
            item.isEnabled = true
        }
    }

    internal fun showAddBookmarkMenuState() {
        bookmarkMenuItem?.let { item ->
            item.applyIcon(DesignR.bool.custom_bookmark_icon, R.drawable.ic_bookmark_add, R.drawable.ic_bookmark_add_custom)
            item.setTitle(R.string.menu_add_bookmark)
        }
    }

    internal fun showRemoveBookmarkMenuState() {
        bookmarkMenuItem?.let { item ->
            item.applyIcon(
                DesignR.bool.custom_bookmark_icon,
                R.drawable.ic_bookmark_remove,
                R.drawable.ic_bookmark_remove_custom
            )
            item.setTitle(R.string.menu_remove_bookmark)
        }
    }

    /**
     * Updates the TOC item at once so it can appear without waiting for the next menu
     * invalidation.
     */
    internal fun setTocConfiguration(configuration: TocConfiguration) {
        tocConfiguration = configuration
        updateTocMenuItem()
    }

    /**
     * Reads the platform's status_bar_height dimension; if the resource is not found the
     * identifier is 0 and 0 is returned.
     */
    private fun getStatusBarHeight(): Int {
        val resources = resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * Caps this fragment's own max lifecycle through its parent's FragmentManager: RESUMED while
     * pages are visible, STARTED while an excluded page covers them. Throws IllegalStateException
     * off the main thread. commit() is asynchronous, so the lifecycle change happens on a later
     * pass of the parent's manager.
     */
    private fun setPagerVisible(pagerVisible: Boolean) {
        val fragmentManager: FragmentManager = parentFragmentManager

        check(Looper.getMainLooper().thread == Thread.currentThread()) {
            "Invalid usage: Can only be called from main thread"
        }

        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setMaxLifecycle(
            this,
            if (pagerVisible) Lifecycle.State.RESUMED else Lifecycle.State.STARTED
        )
        fragmentTransaction.commit()
    }

    internal fun showBookmarkAddedToast() {
        showToast(R.string.bookmark_added)
    }

    internal fun showBookmarkRemovedToast() {
        showToast(R.string.bookmark_removed)
    }

    /**
     * Inflates the bookmark toast layout, sets the text and shows it at the top, with the vertical
     * offset of 105 dp converted to device pixels.
     */
    private fun showToast(text: Int) {
        val inflater = layoutInflater
        val customToastView = inflater.inflate(R.layout.toast_bookmark, null)
        val toastTextView = customToastView.findViewById<TextView>(R.id.toast_text)
        toastTextView.setText(text)
        val toast = Toast(requireContext())
        toast.view = customToastView
        toast.setGravity(
            Gravity.TOP,
            0,
            DisplayUtils.dpToPx(requireContext(), 105f)
        )
        toast.duration = Toast.LENGTH_SHORT
        toast.show()
    }

    /**
     * Called by setIssue, so the pager stays hidden behind the indicator until an issue is set.
     */
    private fun hideLoadingProgress() {
        // hide the loading indicator
        requireBinding().progressPagesLoading.visibility = View.GONE
        // show the pages
        requireBinding().pagerStorytellingPages.visibility = View.VISIBLE
    }

    internal fun showLoadingProgress() {
        requireBinding().progressPagesLoading.visibility = View.VISIBLE
    }

    /**
     * With multi-page sharing, a bundle of exactly one sharable content shares that page directly,
     * any sharable content among several opens the multi-page dialog, and no sharable content
     * falls back to the issue. With plain sharing the current page is tried and the issue is
     * shared when sharePage returns false. With sharing disabled the issue is shared. Example: 10
     * contents, 3 with sharing data, multi-page enabled opens the dialog.
     */
    private fun shareContent(
        issue: BaseIssue,
        currentPage: Content
    ) {
        val vm = viewModel
        val actionUrlHandlerContext = vm.configuration
        if (actionUrlHandlerContext.isSharingEnabled && actionUrlHandlerContext.isMultiPageSharingEnabled) {
            val bundle = actionUrlHandlerContext.contentBundle
            val contentsSize = bundle.index.contents.size
            val sharableContentSize =
                bundle.index.contents.filter { it.sharing != null }.size

            if (contentsSize == 1 && sharableContentSize == 1) {
                sharePage(currentPage, ".")
            } else if (sharableContentSize > 0) {
                showPageShareDialog(currentPage)
            } else { // fallback for sharing issue / edition
                shareIssue(issue)
            }
        } else if (actionUrlHandlerContext.isSharingEnabled) {
            if (!sharePage(currentPage, ".")) {
                shareIssue(issue)
            }
        } else { // fallback for sharing issue / edition
            shareIssue(issue)
        }
    }

    /**
     * "." selects the passed current page, any other non-blank alias is looked up in the
     * configuration's bundle, and a blank alias returns false. True is returned as soon as the
     * page carries sharing data, even when SharingManager produces no text and no share sheet
     * opens; false means no page or no sharing data.
     */
    private fun sharePage(currentPage: Content?, pageAlias: String): Boolean {
        val vm = viewModel
        val actionUrlHandlerContext = vm.configuration
        if (pageAlias.isNotBlank()) {
            val pageContent =
                if (pageAlias == ".") {
                    // current page
                    currentPage
                } else {
                    // page alias given
                    actionUrlHandlerContext.contentBundle.index.findContentByAlias(pageAlias)
                }

            if (pageContent != null) {
                val sharing = pageContent.sharing
                if (sharing != null) {
                    val tool = sharingManager
                    val url = tool.getPageShareText(
                        pageContent.id,
                        pageContent.alias,
                        sharing,
                        actionUrlHandlerContext.publication
                    )

                    url?.let { openPageShareDialog(url) }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Without share text from SharingManager nothing opens. The configuration's contentId is
     * passed as the issueTitle argument of openIssueShareDialog.
     */
    private fun shareIssue(issue: BaseIssue) {
        val vm = viewModel
        val actionUrlHandlerContext = vm.configuration
        val editionName = issue.name
        val magazineShareIssueUrl = sharingManager.getContentShareText(actionUrlHandlerContext.publication, editionName)

        magazineShareIssueUrl?.let { openIssueShareDialog(it, actionUrlHandlerContext.contentId, editionName) }
    }

    private fun showPageShareDialog(currentPage: Content) {
        // A page without an id is ignored.
        val id = currentPage.id ?: return
        showMultiPageShareDialog(id)
    }

    private fun showMultiPageShareDialog(pageId: String) {
        FragmentUtils.showDialog(childFragmentManager, MultiPageShareDialogFragment.TAG) {
            MultiPageShareDialogFragment.newInstance(pageId)
        }
    }

    /**
     * Any exception from building or starting the share intent is swallowed and only logged.
     */
    private fun openPageShareDialog(sharingText: String) {
        try {
            val activity = requireActivity()
            val content = ShareIntents.create(sharingText, activity)

            startActivity(content)
        } catch (e: Exception) {
            logger.warn {
                "could not open page share dialog"
            }
        }
    }

    /**
     * The share intent starts before tracking, so a failure while tracking is caught and logged
     * without undoing the share. Parameters from the nearest TrackingParameterProvider ancestor
     * are added with upper-cased keys, e.g. "campaign" becomes "CAMPAIGN". The !! on the adapter's
     * issue throws when no issue is set, which this catch also absorbs.
     */
    private fun openIssueShareDialog(
        sharingText: String,
        issueTitle: String,
        editionName: String
    ) {
        try {
            val activity = requireActivity()
            val content = ShareIntents.create(sharingText, activity)
            startActivity(content)

            val fromTags = HashMap<String, String>()
            var tagProvider = parentFragment
            while (tagProvider !is TrackingParameterProvider && tagProvider != null) {
                tagProvider = tagProvider.parentFragment
            }
            if (tagProvider != null) {
                fromTags.putAll((tagProvider as TrackingParameterProvider).trackingParameters)
            }

            val trackingConfig = openContentParams.trackingConfig
            val issue = pagerAdapter?.issue!!
            val trackingParameters = trackingConfig.parameters
            trackingManager.trackEvent(
                IssueSharedEvent(issueTitle, editionName, issue, trackingParameters).apply {
                    fromTags.forEach {
                        this.addParameter(it.key.uppercase(), it.value)
                    }
                }
            )
        } catch (e: Exception) {
            logger.warn {
                "could not open issue share dialog"
            }
        }
    }

    /**
     * Navigates up only while a view exists; without one the error is just logged.
     */
    internal fun showError(throwable: Throwable) {
        logger.warn(throwable, IssuePagerFragmentShowErrorClosure(throwable))
        if (view != null) {
            findNavController().navigateUp()
        }
    }

    /**
     * Looks the id up in the configuration's bundle; an unknown id is logged and nothing changes.
     */
    private fun jumpToPage(pageId: String) {
        val contentIndex = issuePagerConfiguration.contentBundle.index
        val elementContent = contentIndex.findContentById(pageId)
        if (elementContent == null) {
            logger.warn(IssuePagerFragmentJumpToPageClosure(pageId))
        } else {
            showPage(elementContent)
        }
    }

    /**
     * Passes addToHistory as true, so an excluded page lands on the back stack and back returns to
     * the pager.
     */
    private fun showPage(page: Content) {
        displayPage(
            page,
            true,
            null
        )
    }

    /**
     * Sends the page view event, the page screen and one ContentMetricEvent per metric in the
     * page's customData, then, once an issue is set, the issue-level page screen and event with
     * the open-content tracking source and parameters.
     */
    fun trackPageView(content: Content) {
        trackingManager.trackEvent(PageViewedEvent(contentId, contentName, content))
        trackingManager.trackScreen(PageScreen(contentId, contentName, content))
        JavaScriptApiUtil.parseAs<ContentMetaData>(content.customData)?.metrics
            ?.forEach { entry ->
                trackingManager.trackEvent(ContentMetricEvent(contentId, contentName, content, entry.key, entry.value))
            }
        pagerAdapter?.issue?.let { issue ->
            val pagerFragmentConfig = openContentParams.trackingConfig
            trackingManager.trackScreen(
                IssuePageScreen(
                    pagerFragmentConfig.source,
                    issue,
                    content,
                    pagerFragmentConfig.parameters
                )
            )
            trackingManager.trackEvent(
                IssuePageViewedEvent(
                    pagerFragmentConfig.source,
                    issue,
                    content,
                    pagerFragmentConfig.parameters
                )
            )
        }
    }

    private fun showPageAndJumpToElement(
        page: Content,
        jumpToElementInfo: JumpToElementInfo
    ) {
        displayPage(
            page,
            true,
            jumpToElementInfo
        )
    }

    /**
     * Two paths. An excluded page replaces the excluded container, optionally on the back stack,
     * and caps the pager at STARTED; if the same page is already there only the element jump runs.
     * A paged page clears the child back stack, removes any excluded page, asks the nearest
     * ContentLoaderFragment ancestor to pop its child and then moves the pager. Must run on the
     * main thread.
     */
    private fun displayPage(
        page: Content,
        addToHistory: Boolean,
        jumpToElementInfo: JumpToElementInfo? = null
    ) {
        val manager = childFragmentManager
        val adapter = checkNotNull(pagerAdapter)
        if (page.isExcludeFromPaging) {
            // the page is not part of the content paging navigation
            val existingFragment = manager.findFragmentById(R.id.excluded_page_container)
            if (existingFragment is StorytellingFragment) {
                val currentContent = existingFragment.getContent()
                // Comparing ids avoids rebuilding the fragment when an action targets the page
                // already shown; only the element jump is applied.
                if (currentContent?.id == page.id) {
                    jumpToElementInfo?.let {
                        existingFragment.jumpToElement(
                            it.elementId,
                            it.alignment
                        )
                    }
                    return
                }
            }
            val storytellingArguments = StorytellingFragment.StorytellingArguments()
            storytellingArguments.withContent(page)
            storytellingArguments.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.excluded_page_background
                )
            )
            storytellingArguments.setPreviewContent(issuePagerConfiguration.isPreview)
            val storytellingFragment =
                storytellingFragmentFactory.createStorytellingFragment(
                    storytellingArguments
                )
            // The jump is requested on the new fragment before the transaction adds it.
            jumpToElementInfo?.let {
                storytellingFragment.jumpToElement(
                    it.elementId,
                    it.alignment
                )
            }

            check(Looper.getMainLooper().thread == Thread.currentThread()) {
                "Invalid usage: Can only be called from main thread"
            }
            val fragmentTransaction = manager.beginTransaction()
            fragmentTransaction.replace(
                R.id.excluded_page_container,
                storytellingFragment
            )
            if (addToHistory) {
                fragmentTransaction.addToBackStack("EXCLUDED_PAGE")
            }
            fragmentTransaction.commit()
            // Running the transaction now lets the back stack listener fire before
            // setPagerVisible; the explicit call still matters when addToHistory is false, since
            // no back stack entry is added and onBackStackChanged is not triggered.
            manager.executePendingTransactions()
            setPagerVisible(false)
        } else {
            // the page is part of the paging, so its index within the pager pages is used
            val contentBundleIndex = adapter.pages.indexOf(page)
            if (manager.backStackEntryCount > 0) {
                FragmentUtils.clearBackStack(manager)
            }
            // remove the current excluded page if shown
            val existingFragment = manager.findFragmentById(R.id.excluded_page_container)
            if (existingFragment != null) {
                // commitNow empties the excluded container before the pager is shown again, even
                // when there was no back stack entry to pop.
                manager.beginTransaction().remove(existingFragment).commitNow()
            }

            val viewPager = requireBinding().pagerStorytellingPages
            var bundleProvider = parentFragment
            while (bundleProvider != null && bundleProvider !is ContentLoaderFragment) {
                bundleProvider = bundleProvider.parentFragment
            }

            val bundleProvider2 = bundleProvider as ContentLoaderFragment?
            bundleProvider2?.popChildFragment()

            // check if the current shown page index equals the new index
            if (viewPager.currentItem == contentBundleIndex) {
                // The adapter's current page fragment receives the jump directly, because no page
                // change will occur to deliver stored jump info.
                if (jumpToElementInfo != null) {
                    val pagerSectionsInfo = adapter.currentPageFragment
                    pagerSectionsInfo?.run {
                        val retainedFragment = this.first as StorytellingFragment?
                        retainedFragment?.jumpToElement(
                            jumpToElementInfo.elementId,
                            jumpToElementInfo.alignment
                        )
                    }
                }
                // we are still on the same page:
                // => the method onPageSelected is not getting invoked from the PageChangeListener
                setPagerVisible(true)
            } else {
                if (jumpToElementInfo != null) {
                    // Stored on the adapter by position so the element jump can be applied to the
                    // target page's fragment; setting currentItem then fires onPageSelected.
                    adapter.setJumpToElementInfo(contentBundleIndex, jumpToElementInfo)
                }
                viewPager.currentItem = contentBundleIndex
            }
        }
    }

    /**
     * Dispatches widget actions by type; other action types are only logged at debug level.
     */
    override fun onStorytellingAction(storytellingAction: STAction) {
        logger.debug(IssuePagerFragmentOnStorytellingActionClosure(storytellingAction))
        when (storytellingAction) {
            is STJumpToPageAction -> jumpToPage(storytellingAction.pageId)
            is STOpenActionUrlAction -> {
                val openActionUrl = storytellingAction.actionUrl
                val targetUri = Uri.parse(openActionUrl)
                // Jump-to-element URLs are handled first. Otherwise, unless the action forces
                // routing, openUrlInApp gets a chance with web links and scheme-less issue paths;
                // URLs it rejects, or every URL when forced, go to ActionUrlManager
                // asynchronously. Tracking happens only for URLs that were opened or handled.
                if (!handleJumpToElementAction(targetUri)) {
                    if (!storytellingAction.isForceActionUrlHandling && openUrlInApp(
                            targetUri,
                            storytellingAction.isAllowOpenExternally,
                            storytellingAction.isImmersiveMode
                        )
                    ) {
                        trackActionUrlOpened(openActionUrl)
                    } else {
                        lifecycleScope.launch {
                            val handled = actionUrlManager.handleActionUrl(
                                ActionUrl(Uri.parse(targetUri.toString()))
                            )
                            if (!handled) {
                                logger.warn(IssuePagerFragmentOnStorytellingActionClosure2x1(storytellingAction))
                            } else {
                                trackActionUrlOpened(openActionUrl)
                            }
                        }
                    }
                } else {
                    trackActionUrlOpened(openActionUrl)
                }
            }

            is STOpenWebUrlAction -> {
                // Tracked before anything opens, so a URL whose target is neither INTERNAL nor
                // EXTERNAL is still counted.
                val originalUri = storytellingAction.url
                trackActionUrlOpened(originalUri)
                when (storytellingAction.target) {
                    STOpenWebUrlAction.Target.INTERNAL -> {
                        val isModal = storytellingAction.mode == STOpenWebUrlAction.Mode.MODAL
                        val showTitleBar = storytellingAction.isShowTitleBar
                        // A shown title bar forces the status bar on as well.
                        val showStatusBar = showTitleBar || storytellingAction.isShowStatusBar
                        val showNavigation = storytellingAction.isShowNavigation
                        val showAppLogo = storytellingAction.isShowAppLogo
                        openInWebFragment(
                            Uri.parse(storytellingAction.url),
                            showTitleBar,
                            showAppLogo,
                            showStatusBar,
                            showNavigation,
                            isModal,
                            false
                        )
                    }

                    STOpenWebUrlAction.Target.EXTERNAL -> openExternalWebUrl(storytellingAction.url)
                    else -> Unit
                }
            }

            is STOpenActionUrlsAction -> {
                val urlManager = actionUrlManager
                val urlString = storytellingAction.actionUrls
                // The manager, the URL list and this fragment go to a closure run in
                // lifecycleScope.
                lifecycleScope.launch(
                    block = IssuePagerFragmentOnStorytellingActionClosure3(urlManager, urlString, this)
                )
            }

            is STOpenFileAction -> {
                // Without a context the action is dropped before it is tracked.
                val currentContext = context ?: return
                val originalUrl = storytellingAction.url
                val originalUri = Uri.parse(originalUrl)
                trackActionUrlOpened(originalUrl)
                when (storytellingAction.target) {
                    STOpenFileAction.Target.INTERNAL -> {
                        // A path without scheme is resolved inside the current issue:
                        // "/media/doc.pdf" becomes "media/doc.pdf" under the issue's content id; a
                        // URI with a scheme is used unchanged.
                        val contentUri = if (originalUri.scheme.isNullOrBlank()) {
                            IssueContentRequestHandler.createUri(
                                ContentIds.from(contentId),
                                originalUrl.trimStart('/')
                            )
                        } else {
                            originalUri
                        }

                        val isModal = storytellingAction.mode == STOpenFileAction.Mode.MODAL
                        val showTitleBar = storytellingAction.isShowTitleBar
                        val showStatusBar = showTitleBar || storytellingAction.isShowStatusBar
                        val showNavigation = storytellingAction.isShowNavigation
                        val showAppLogo = storytellingAction.isShowAppLogo

                        // Without an issue nothing opens, although the action was already tracked
                        // above.
                        val issue = pagerAdapter?.issue ?: return

                        val issueBundle = IssueBundles.create(issue)
                        val webFragmentContext = WebFragmentContext(
                            issueBundle
                        )

                        val fragment = WebFragment()
                        fragment.arguments = WebFragmentArgs(
                            contentUri.toString(),
                            null,
                            "",
                            showTitleBar,
                            showAppLogo,
                            showStatusBar,
                            showNavigation,
                            false,
                            isModal,
                            webFragmentContext
                        ).toBundle()

                        // the content loader is not necessarily the direct parent
                        var bundleProvider = parentFragment
                        while (bundleProvider != null && bundleProvider !is ContentLoaderFragment) {
                            bundleProvider = bundleProvider.parentFragment
                        }
                        (bundleProvider as ContentLoaderFragment?)?.showFragment(fragment)
                    }
                    STOpenFileAction.Target.EXTERNAL -> {
                        // External files without scheme are resolved through FileUris for the
                        // issue's content id, with leading slashes trimmed as in the internal
                        // case.
                        val contentUri = if (originalUri.scheme.isNullOrBlank()) {
                            FileUris.getUri(
                                currentContext,
                                ContentIds.from(contentId),
                                originalUrl.trimStart('/')
                            )
                        } else {
                            originalUri
                        }
                        openExternalUrl(contentUri)
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Opens a content externally using an intent.
     */
    private fun openExternalUrl(contentUri: Uri) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW, contentUri
            )
            // Lets the receiving app read the URI when it is a content URI served by this app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only a missing handler activity is caught here; other exceptions from startActivity
            // propagate.
            logger.warn(e, IssuePagerFragmentOpenExternalUrlClosure(e))
        }
    }

    /**
     * Does nothing until an issue is set, because the web page receives a WebFragmentContext built
     * from the issue's metadata bundle. Navigation goes through the navigation graph, whereas
     * internal files are handed to a ContentLoaderFragment.
     */
    private fun openInWebFragment(
        uri: Uri,
        showTitleBar: Boolean,
        showAppLogo: Boolean,
        showStatusBar: Boolean,
        showNavigation: Boolean,
        disableAppMenu: Boolean,
        allowOpenExternal: Boolean
    ) {
        val url = uri.toString()
        val issue = pagerAdapter?.issue ?: return
        val issueBundle = IssueBundles.create(issue)
        val webFragmentContext = WebFragmentContext(issueBundle)
        val directions = NavigationDirections.navigateToWeb(
            url,
            null,
            "",
            showTitleBar,
            showAppLogo,
            showStatusBar,
            showNavigation,
            allowOpenExternal,
            disableAppMenu,
            webFragmentContext
        )
        findNavController().navigate(directions)
    }

    private fun openExternalWebUrl(url: String) {
        // Blank URLs are ignored.
        if (url.isNotBlank()) {
            ActivityUtils.openExternalUrl(activity, url)
        }
    }

    /**
     * Records the URL with the configuration's content id and name and the page shown at the time
     * of the call.
     */
    internal fun trackActionUrlOpened(openedActionUrl: String) {
        val page = findCurrentContent()
        val configuration = issuePagerConfiguration
        trackingManager.trackEvent(
            ActionUrlOpenedEvent(
                openedActionUrl,
                configuration.contentId,
                configuration.contentName,
                page
            )
        )
    }

    /**
     * Only an OK result for request code 1 carrying an "index" extra is used; a negative index is
     * ignored and an unknown page index changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK && data != null && data.hasExtra(
                "index"
            )
        ) {
            val result = data.getIntExtra("index", -1)
            if (result > -1) {
                val content =
                    contentBundle.index.findContentByPageIndex(result)
                content?.run {
                    showPage(this)
                }
            }
        }
    }

    /**
     * When the boolean resource enables custom icons, the custom icon is used untinted; otherwise
     * the default icon is tinted with the toolbarIconTint theme attribute. resources and context
     * here are the fragment's.
     */
    private fun MenuItem.applyIcon(
        customEnabled: Int,
        defaultIcon: Int,
        customIcon: Int
    ) {
        if (resources.getBoolean(customEnabled)) {
            setIcon(customIcon)
            return
        }
        setIcon(defaultIcon)
        icon = Drawables.tint(context, icon, DesignR.attr.toolbarIconTint)
    }

    /**
     * Returns whether the URI was opened here. A URI with a scheme opens in the web fragment only
     * if UriSchemes counts it as HTTP; other schemes return false so the caller routes them
     * through ActionUrlManager. A scheme-less URI is a path in the current issue, e.g.
     * "/pages/info.html" becomes "pages/info.html". Immersive mode hides title bar, status bar and
     * navigation, and the app menu is disabled in every case.
     */
    private fun openUrlInApp(
        uri: Uri,
        allowOpenExternally: Boolean,
        immersiveMode: Boolean
    ): Boolean {
        return if (!uri.scheme.isNullOrEmpty()) {
            if (UriSchemes.isHttpUri(uri)) {
                openInWebFragment(
                    uri,
                    !immersiveMode, false, !immersiveMode, !immersiveMode, true, allowOpenExternally
                )
                true
            } else {
                false
            }
        } else {
            val issueId = ContentIds.from(contentId)
            val attachmentUri = uri.toString()
            val trimmedStringParts = attachmentUri.trimStart('/')
            val contentUri =
                IssueContentRequestHandler.createUri(
                    issueId,
                    trimmedStringParts
                )
            openInWebFragment(
                contentUri,
                !immersiveMode, false, !immersiveMode, !immersiveMode, true, allowOpenExternally
            )
            true
        }
    }

    /**
     * Returns true only when the URL is a jump for this issue and was acted on.
     * JUMP_TO_PAGE_ELEMENT yields a bundle alias and a page id, JUMP_TO_ELEMENT only the alias.
     * The alias must match this issue: an ALIAS_SELECTOR group equal to the adapter's issue id,
     * the literal "current", or the configuration's content id through ContentIds.from. The
     * element comes from the URI fragment and the alignment from the "align" query parameter.
     */
    private fun handleJumpToElementAction(actionUri: Uri): Boolean {
        val originalUrl = actionUri.toString()
        val externalPageWithAliasMatcher = ActionUrlPatterns.JUMP_TO_PAGE_ELEMENT.matcher(originalUrl)
        val externalPageWithoutAliasMatcher =
            ActionUrlPatterns.JUMP_TO_ELEMENT.matcher(originalUrl)
        // Holds the page id; only the page pattern sets it, so it stays null for JUMP_TO_ELEMENT.
        val pageIdRef = AtomicReference<String?>()
        val contentBundleAlias: String
        if (externalPageWithAliasMatcher.matches()) {
            contentBundleAlias = externalPageWithAliasMatcher.group(1) ?: ""
            pageIdRef.set(externalPageWithAliasMatcher.group(2))
        } else if (externalPageWithoutAliasMatcher.matches()) {
            contentBundleAlias = externalPageWithoutAliasMatcher.group(1) ?: ""
        } else {
            return false
        }
        // check if the jump link is for the current issue
        val aliasPattern = ActionUrlPatterns.ALIAS_SELECTOR
        val externalBundleIdMatcher = aliasPattern.matcher(contentBundleAlias)
        if (externalBundleIdMatcher.matches()) {
            val externalBundleId = externalBundleIdMatcher.group(1)
            // Before setIssue the adapter has no issue and "" is compared, which fails for any
            // selector with a non-empty group.
            val issueId = pagerAdapter?.issue?.id ?: ""
            if (externalBundleId != issueId) {
                return false
            }
        } else if ("current" != contentBundleAlias) {
            val currentIssueId = ContentIds.from(issuePagerConfiguration.contentId)
            if (contentBundleAlias != currentIssueId) {
                return false
            }
        }
        logger.debug(IssuePagerFragmentHandleJumpToElementActionClosure(actionUri))
        val captionId = actionUri.fragment
        val align = JumpToElementAlignment.parse(actionUri.getQueryParameter("align"))
        val pageId = pageIdRef.get()
        if (!pageId.isNullOrBlank()) {
            // "current" as page id jumps inside the page being shown and claims the URL even
            // without an element id.
            if ("current" == pageId) {
                if (!captionId.isNullOrBlank()) {
                    jumpToElement(captionId, align)
                }
                return true
            }

            val currentContentIndex = issuePagerConfiguration.contentBundle.index
            // a page id was given: find the content page
            val tempContentIdMatcher = aliasPattern.matcher(pageId)
            val tempPageIndexMatcher = ActionUrlPatterns.PAGE_INDEX_SELECTOR.matcher(pageId)
            val contentPage = if (tempContentIdMatcher.matches()) {
                val tempAlias = tempContentIdMatcher.group(1) ?: ""
                currentContentIndex.findContentByAlias(Uri.decode(tempAlias))
            } else if (tempPageIndexMatcher.matches()) {
                val tempPageIndex = tempPageIndexMatcher.group(1) ?: ""
                currentContentIndex.findContentByPageIndex(tempPageIndex.toInt())
            } else {
                currentContentIndex.findContentById(pageId)
            }
            if (contentPage != null) {
                showPageAndJumpToElement(
                    contentPage,
                    JumpToElementInfo.create(captionId, align)
                )
                return true
            }
            // An unresolved page id falls through to return false.
            logger.warn(IssuePagerFragmentHandleJumpToElementActionClosure3(pageIdRef))
        } else {
            // Without a page id a "current" alias is not claimed; for any other matching alias an
            // element id makes the jump target the page with index 0.
            if ("current" == contentBundleAlias) {
                return false
            }
            if (!captionId.isNullOrBlank()) {
                // no page id given, use the first page
                val contentIndex = issuePagerConfiguration.contentBundle.index
                val pageContent = contentIndex.findContentByPageIndex(0)
                if (pageContent != null) {
                    showPageAndJumpToElement(
                        pageContent,
                        JumpToElementInfo.create(captionId, align)
                    )
                    return true
                }
                logger.warn(IssuePagerFragmentHandleJumpToElementActionClosure2(pageIdRef))
            }
        }
        return false
    }

    /**
     * The excluded page receives the jump when present; otherwise the adapter's current pager
     * fragment does, and nothing happens when neither exists.
     */
    private fun jumpToElement(
        captionId: String,
        align: JumpToElementAlignment
    ) {
        val manager = childFragmentManager
        val fragment = manager.findFragmentById(R.id.excluded_page_container)
        if (fragment is StorytellingFragment) {
            fragment.jumpToElement(captionId, align)
        } else {
            pagerAdapter?.run {
                currentPageFragment?.run {
                    val storytellingFragment = this.first as StorytellingFragment?
                    storytellingFragment?.jumpToElement(captionId, align)
                }
            }
        }
    }

    /**
     * Needs the view and the adapter. The starting page is chosen in order: an initial page from
     * the arguments on first start, a StorytellingState from the state store, the saved instance
     * state, the first content if it is excluded, else position 0. Every path calls displayPage
     * without history, so back does not return to an earlier page.
     */
    internal fun setIssue(baseIssue: BaseIssue) {
        val adapter = checkNotNull(pagerAdapter)
        val arguments = requireArguments()
        val initialPage = arguments.getParcelable<OpenContentParams.InitialPageInfo>("initial_page")
        var jumpToElementInfo: JumpToElementInfo? = null
        val initialElement = initialPage?.elementInfo
        hideLoadingProgress()
        val restoredState = savedState
        // Only a null saved state counts as a first start, so the initial page and the stored
        // state are ignored after recreation.
        val isFirstStart = restoredState == null
        val state: StorytellingState? =
            if (initialPage?.pageIndex == null && initialElement == null && isFirstStart &&
                !issuePagerConfiguration.isPreview
            ) {
                // The store is consulted only on a first start, for non-preview content, and when
                // the arguments name neither a page index nor an element; unreadable bytes are
                // logged and treated as no state.
                val bytes = presenterContext.stateStore.load(contentId)
                if (bytes != null) {
                    try {
                        StorytellingState.fromBytes(bytes)
                    } catch (e: IOException) {
                        logger.warn(IssuePagerFragmentSetIssueClosure(e))
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        val index = contentBundle.index
        adapter.setIssue(baseIssue, index)
        requireBinding().pagerStorytellingPages.requestLayout()
        val contents = index.contents
        val empty = contents.isEmpty()
        if (isFirstStart && initialPage != null) {
            val id = initialPage.id
            val alias = initialPage.alias
            val pageIndex = initialPage.pageIndex
            // Lookup order is id, then alias, then page index; the first non-null field decides
            // even when its lookup fails, e.g. an unknown id with an alias also set shows no page.
            val content = if (id != null) {
                index.findContentById(id)
            } else if (alias != null) {
                index.findContentByAlias(alias)
            } else if (pageIndex != null) {
                index.findContentByPageIndex(pageIndex)
            } else {
                null
            }
            if (content != null) {
                val elementInfo = initialPage.elementInfo
                if (elementInfo != null) {
                    // Maps the launch parameter alignments one to one onto the engine's
                    // alignments.
                    val alignment = when (elementInfo.alignment) {
                        OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.TOP_LEFT ->
                            JumpToElementAlignment.TOP_LEFT
                        OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.TOP_CENTER ->
                            JumpToElementAlignment.TOP_CENTER
                        OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.TOP_RIGHT ->
                            JumpToElementAlignment.TOP_RIGHT
                        OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.CENTER_LEFT ->
                            JumpToElementAlignment.CENTER_LEFT
                        OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.CENTER_CENTER ->
                            JumpToElementAlignment.CENTER_CENTER
                        OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.CENTER_RIGHT ->
                            JumpToElementAlignment.CENTER_RIGHT
                        OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.BOTTOM_LEFT ->
                            JumpToElementAlignment.BOTTOM_LEFT
                        OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.BOTTOM_CENTER ->
                            JumpToElementAlignment.BOTTOM_CENTER
                        OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.BOTTOM_RIGHT ->
                            JumpToElementAlignment.BOTTOM_RIGHT
                    }
                    jumpToElementInfo = JumpToElementInfo.create(elementInfo.elementId, alignment)
                }
                displayPage(content, false, jumpToElementInfo)
            }
        } else if (state != null && state.contains("STATE_CURRENT_PAGE")) {
            val content = index.findContentByPageIndex(state.getLong("STATE_CURRENT_PAGE", -1L).toInt())
            if (content != null) {
                displayPage(content, false)
                // When the restored page is already at pager position 0, ViewPager reports no
                // selection, so onPageSelected is called directly to refresh the menus.
                if (!content.isExcludeFromPaging && adapter.pages.indexOf(content) == 0) {
                    onPageSelected(0)
                }
            }
        } else if (restoredState != null && restoredState.containsKey("STATE_CURRENT_PAGE")) {
            // Restores by the page index written in onCustomSaveInstanceState; an unknown index is
            // skipped.
            index.findContentByPageIndex(restoredState.getLong("STATE_CURRENT_PAGE", -1L).toInt())?.let { displayPage(it, false) }
        } else if (!empty && contents[0].isExcludeFromPaging) {
            displayPage(contents[0], false)
        } else if (!empty) {
            // On a fresh start at the first page only the menus need refreshing.
            onPageSelected(0)
        }
        // With Kotlin's Map plus, issue parameters override publication parameters that share a
        // key.
        val trackingProperties = baseIssue.publication.parameters + baseIssue.parameters
        trackingManager.trackScreen(ContentScreen(contentId, contentName, trackingProperties))
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Builds a fresh state holding the content id and, when known, the current page index; both
     * bookmark paths pass it to the view model.
     */
    fun createStorytellingState(): StorytellingState {
        return StorytellingState().apply {
            saveStorytellingState(this)
        }
    }

    /**
     * An excluded page takes priority and stores its pageIndex, or 0 when it has no content.
     * Otherwise the pager position indexes adapter.pages: position 3 holding a page with pageIndex
     * 7 stores 7, while an out-of-range position or missing view stores no page.
     */
    private fun saveStorytellingState(storytellingState: StorytellingState) {
        storytellingState.putString("STATE_CONTENT_ID", contentId)

        val currentFragment =
            childFragmentManager.findFragmentById(R.id.excluded_page_container)
        if (currentFragment is StorytellingFragment) {
            val currentContent = currentFragment.getContent()
            storytellingState.putLong(
                "STATE_CURRENT_PAGE",
                (currentContent?.pageIndex ?: 0).toLong()
            )
            return
        }
        val excludeAdaptedItems = pagerAdapter?.pages
        if (excludeAdaptedItems != null) {
            viewBinding?.pagerStorytellingPages?.let { viewPager ->
                val currentPage = viewPager.currentItem
                if (excludeAdaptedItems.size > currentPage) {
                    storytellingState.putLong(
                        "STATE_CURRENT_PAGE",
                        excludeAdaptedItems[currentPage].pageIndex.toLong()
                    )
                }
            }
        }
    }

    /**
     * Throws NullPointerException when called without a view, for example after
     * onCustomViewDestroyed.
     */
    private fun requireBinding(): FragmentIssuePagerBinding {
        return viewBinding!!
    }
}
