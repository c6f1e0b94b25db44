/*
 * Loads one content item through a view model and shows either a progress view, a storytelling
 * child fragment or an error web view. Dependencies come from a component built in attachContext
 * from the navigation arguments, so that call must come before any injected field or the view
 * model is used. The view model's state is collected twice: from onStart to onStop to drive the
 * UI, and from onResume to onPause to start open tracking on Loaded. On pause the pager's
 * storytelling state is saved to the view model, and on detach the issue is passed to the cleanup
 * manager for deletion.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.raltalor.purple.android.HasPurpleActivityComponent
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.commons.ktx.createCoroutineScope
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.plugin.PluginMarker
import com.raltalor.purple.android.resources.AppResourcesManager
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.ui.ActionBarConfigOverride
import com.raltalor.purple.android.ui.ToolbarConfig
import com.raltalor.purple.android.ui.web.DisplayMode
import com.raltalor.purple.android.ui.web.PurpleWebViewContext
import com.raltalor.purple.android.ui.web.PurpleWebView
import com.raltalor.purple.android.ui.web.issuepager.IssuePagerJavaScriptInterface
import com.raltalor.purple.android.presenter.storytelling.ContentLoaderFragmentViewModel.State
import com.raltalor.purple.android.R
import com.raltalor.purple.android.R as CommonR
import databinding.ContentLoaderBinding
import databinding.ContentLoaderErrorBinding
import com.raltalor.purple.android.tracking.TrackingEvent2
import app.tracking.events.TypedOpenedEvent
import issues.Issue
import issues.issueIdFromContentId
import app.issue.pager.AbstractContextFragment
import app.issue.pager.ContentLoaderFragmentArgs
import app.issue.pager.ContentPresenterConfig
import app.issue.pager.MultiIssuePager
import app.issue.pager.StorytellingFragmentFactory
import mu.KLogging
import com.raltalor.purple.android.ui.PagerViewModelFactory as ViewModelFactory
import utils.addFragment
import com.raltalor.purple.android.ui.DeviceUtils
import views.applyTint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Hosts one content item and reports it as a pager that holds at most one issue.
 */
class ContentLoaderFragment :
    AbstractContextFragment(),
    MultiIssuePager {
    /**
     * [StorytellingComponent] that is responsible for injecting the content loader fragment
     */
    lateinit var contentLoaderComponent: StorytellingComponent
        /**
         * Assigned only in attachContext, which then uses it for injection.
         */
        private set

    /**
     * The name of the content to show
     */
    private lateinit var contentName: String

    /**
     * Set to -1 when showIssue adds the storytelling fragment.
     */
    private var childIndex: Int? = null

    /**
     * The view binding for the [ContentLoaderErrorBinding] that is only created on error
     */
    private var errorBinding: ContentLoaderErrorBinding? = null

    /**
     * The downloadable issue which content is presented
     */
    private var downloadableIssue: Issue? = null

    /**
     * The view binding for the [ContentLoaderBinding]
     */
    private var binding: ContentLoaderBinding? = null

    /**
     * Throws if read before onCreateView or after onViewDestroyed, because the binding is null
     * then.
     */
    private val requiredBinding: ContentLoaderBinding
        get() = binding!!

    /**
     * The provided navigation arguments
     */
    private val navArgs: ContentLoaderFragmentArgs by navArgs()

    /**
     * Read in attachContext, so the navigation arguments must already be present when the fragment
     * is attached.
     */
    val contentId by lazy { navArgs.openContentParams.contentId }

    /**
     * Used to protect the issue once it opens and to delete it on detach.
     */
    @Inject
    lateinit var issueCleanupManager: IssueCleanupManager

    /**
     * The error url to show on a loading error
     */
    private val errorUrl by lazy {
        // The configured URL is used only if its path exists among the app resources; otherwise
        // the bundled asset page is used.
        val errorUrl = resources.getString(R.string.content_error_url)
        val relativeUrl = Uri.parse(errorUrl).path.orEmpty()
        if (appResourcesManager.exists(relativeUrl)) {
            errorUrl
        } else {
            "file:///android_asset/errors/content.html"
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<ContentLoaderFragmentViewModel>

    /**
     * A reload request from the error page leaves this destination instead of reloading in place.
     */
    private val webViewListener = object : PurpleWebView.Listener {
        override fun onReloadRequested() {
            findNavController().navigateUp()
        }
    }

    @Inject
    lateinit var storytellingFragmentFactory: StorytellingFragmentFactory

    /**
     * The plugin
     */
    @Inject
    lateinit var plugin: PluginMarker

    /**
     * The manager of the issue contents
     */
    @Inject
    lateinit var issueContentManager: IssueContentManager

    /**
     * The app resources manager
     */
    @Inject
    lateinit var appResourcesManager: AppResourcesManager

    @Inject
    lateinit var purpleWebViewContext: PurpleWebViewContext

    @Inject
    lateinit var openContentParams: OpenContentParams

    @Inject
    lateinit var trackingManager: TrackingManager

    @Inject
    lateinit var kioskContext: KioskContext

    /**
     * Derived from contentId and used as the view model key.
     */
    private val issueId by lazy { issueIdFromContentId(contentId) }

    private val viewModel: ContentLoaderFragmentViewModel by lazy {
        // The store owner is this fragment and the key is issueId, so the view model lasts as long
        // as this fragment's store and is found again under that key.
        ViewModelProvider(this, viewModelFactory)[issueId, ContentLoaderFragmentViewModel::class.java]
    }

    /**
     * A SupervisorJob means a failure in one collector does not cancel the others started on the
     * same scope.
     */
    private val job = SupervisorJob()
    private val scope = createCoroutineScope(job, Dispatchers.Main)

    /**
     * Holds the UI collector from onStart, so a repeated start cancels it before launching a new
     * one.
     */
    private var stateJob: Job? = null

    override fun onDestroy() {
        // Only the children are cancelled here; the scope itself is cancelled in onDetach.
        job.cancelChildren()

        super.onDestroy()
    }

    /**
     * Gives no toolbar config while an overlay child is on the back stack; callers then treat the
     * screen as accessible and embedded.
     */
    override fun getActionBarConfig(): ToolbarConfig? {
        // no config while a child fragment is on the back stack
        if (childFragmentManager.backStackEntryCount > 0) {
            return null
        }

        val context = requireContext()
        // True unless the device is a tablet in portrait, so the main menu shows only on portrait
        // tablets; a portrait phone gives true and showMainMenu false.
        val actionBarHasBackButton = context.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT || !DeviceUtils.isTablet(context)

        // A missing override leaves the bar visible and the app menu unlocked.
        val configOverride = navArgs.optionalExtras.getParcelable<ActionBarConfigOverride>("config_action_bar_override")
        val hideActionBar = resources.getBoolean(CommonR.bool.hide_action_bar)

        return ToolbarConfig(
            isVisible = (configOverride?.isShowActionBar ?: true) && !hideActionBar,
            showMainMenu = !actionBarHasBackButton,
            customTitle = null,
            disableAppMenu = configOverride?.isLockAppMenu ?: false
        )
    }

    /**
     * False only when a config exists and the hide_action_bar resource is true; with a child on
     * the back stack it is true.
     */
    override val isAccessible: Boolean
        get() {
            val actionBarConfig = getActionBarConfig()
            return actionBarConfig?.let { !resources.getBoolean(CommonR.bool.hide_action_bar) } ?: true
        }

    override fun onResume() {
        super.onResume()

        // Collects on the main-dispatcher scope, whose children are cancelled in onPause, so each
        // resume starts a fresh tracking collector.
        setHasOptionsMenu(true)

        viewModel.state
            .onEach {
                if (it is State.Loaded) {
                    // Each Loaded emission seen here starts open tracking for its issue.
                    trackOpenIssue(it.issue)
                }
            }
            .catch {
                // A failing flow is shown as an unknown loading error.
                showThrowable(it)
            }.launchIn(scope)
    }

    override fun getDisplayMode(): DisplayMode {
        // MODAL only when a config exists and hide_action_bar is false; a child on the back stack
        // or a hidden action bar gives EMBEDDED.
        val isModal = getActionBarConfig()?.let { !resources.getBoolean(CommonR.bool.hide_action_bar) } ?: false
        return if (isModal) {
            DisplayMode.MODAL
        } else {
            DisplayMode.EMBEDDED
        }
    }

    /**
     * Empty until showIssue has added the storytelling fragment.
     */
    override fun getIssues(): List<Issue> = listOfNotNull(downloadableIssue)

    override fun onStart() {
        super.onStart()

        stateJob?.cancel()
        stateJob = viewModel.state.onEach {
            when {
                // Idle and Loading both keep the progress view up; Close leaves this destination
                // and each error renders the error page.
                it == State.Loading || it == State.Idle -> showProgress()
                it is State.Loaded -> showIssue(downloadableIssue = it.issue, contentBundle = it.contentBundle)
                it is State.Close -> findNavController().navigateUp()
                it is State.Error -> showLoadingError(loadingError = it)
            }
        }
            .catch {
                showThrowable(it)
            }
            .launchIn(lifecycleScope)
    }

    override fun onStop() {
        stateJob?.cancel()
        stateJob = null

        super.onStop()
    }

    override fun onPause() {
        // Stops the tracking collector started in onResume.
        job.cancelChildren()

        val ignoreStorytellingState = navArgs.openContentParams.ignoreStorytellingState
        val fragment = childFragmentManager.findFragmentById(R.id.content_container)

        // State is saved only for an IssuePagerFragment, and not when the open parameters say to
        // ignore storytelling state.
        if (fragment is IssuePagerFragment && !ignoreStorytellingState) {
            val storytellingState = fragment.createStorytellingState()
            viewModel.saveStorytellingState(storytellingState)
        }

        super.onPause()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val progress = requiredBinding.progress
        // The progress view starts visible until a Loaded or Error state hides it.
        progress.containerProgress.visibility = View.VISIBLE
        progress.progressBar.applyTint(R.color.progress_tint)
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()

        // The listener and the JavaScript interface are removed before the error web view is
        // destroyed.
        errorBinding?.webView?.apply {
            removeListener(webViewListener)
            removeJavascriptInterface("_issuePager")
            destroy()
        }

        // Nulling both bindings turns the progress helpers into no-ops and makes requiredBinding
        // fail until the next view is created.
        errorBinding = null
        binding = null
    }

    override val trackingMetadata: Map<String, String>
        get() {
            val metaData = HashMap<String, String>()

            // Metadata stays empty until an issue is shown.
            downloadableIssue?.let {
                metaData["PUBLICATION_NAME"] = it.publication.name

                val fragment = childFragmentManager.findFragmentById(R.id.content_container)

                val trackingParams = if (fragment is IssuePagerFragment) {
                    fragment.getPageTrackingParameters()
                } else {
                    emptyMap()
                }

                // Page parameters are added after PUBLICATION_NAME, so a page parameter with that
                // key replaces it; SHARE_NAME is written last and always wins.
                metaData.putAll(trackingParams)
                metaData["SHARE_NAME"] = "{{PUBLICATION_NAME}} - {{CONTENT_NAME}}"
            }

            return metaData
        }

    override fun attachContext(context: Context) {
        // A missing content name becomes an empty string.
        contentName = navArgs.openContentParams.contentName.orEmpty()

        // The host activity must supply the component; any other context fails the attach.
        if (context !is HasPurpleActivityComponent) {
            throw IllegalStateException("context is not HasPurpleActivityComponent")
        }

        // The component is scoped to this content: it is built from the open parameters, a
        // presenter config with id and name, and the issue id.
        contentLoaderComponent =
            context.purpleActivityComponent
                .storytellingComponentBuilder()
                .scopeName("KioskContentPresenter")
                .openContentParams(
                    navArgs.openContentParams
                )
                .contentPresenterConfig(
                    ContentPresenterConfig(
                        contentId = contentId,
                        contentName = contentName
                    )
                )
                .issueId(issueIdFromContentId(contentId))
                .build()

        injectComponent(contentLoaderComponent)
    }

    /**
     * Removes a potentially added child fragment
     */
    fun popChildFragment() {
        // With an empty back stack nothing is popped.
        if (childFragmentManager.backStackEntryCount > 0) {
            try {
                // An IllegalStateException here is swallowed, so the call does nothing once the
                // fragment manager state has been saved.
                childFragmentManager.popBackStack(IssuePagerFragment.TAG, 1)
            } catch (e: IllegalStateException) {
                // the fragmentManager is already saved
            }
        }
    }

    override fun onCloseRequested() {
        // Ignored once the fragment is no longer added.
        if (!isAdded) {
            return
        }

        // An overlay child is closed first, one entry per request, before this destination is
        // left.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return
        }

        findNavController().navigateUp()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ContentLoaderBinding.inflate(inflater, container, false)
        // Kept so the state collector can reach the views; cleared in onViewDestroyed.
        this.binding = binding
        return binding.root
    }

    override fun onDetach() {
        // After this, nothing more can be launched on the scope.
        scope.cancel()

        // The issue is handed to the cleanup manager whenever the fragment detaches.
        issueCleanupManager.deleteIssue(issueIdFromContentId(contentId))
        super.onDetach()
    }

    /**
     * Injects the [StorytellingComponent]
     *
     * @param contentLoaderComponent The [StorytellingComponent] used for injection
     */
    fun injectComponent(contentLoaderComponent: StorytellingComponent) {
        // Fills the fields marked with Inject.
        contentLoaderComponent.inject(this)
    }

    /**
     * Hides the progress view
     */
    private fun hideProgress() {
        // Does nothing when the view is gone.
        binding?.progress?.containerProgress?.visibility = View.GONE
    }

    /**
     * Shows the progress view
     */
    private fun showProgress() {
        // Does nothing when the view is gone.
        binding?.progress?.containerProgress?.visibility = View.VISIBLE
    }

    /**
     * Shows the loading error
     */
    private fun showLoadingError(loadingError: State.Error) {
        // Uses the companion's logger.
        logger.warn { "Showing loading error: $loadingError" }

        hideProgress()

        val binding = requiredBinding

        var errorBinding = errorBinding

        // The error view is inflated and wired once; later errors reuse it and only load a new
        // URL.
        if (errorBinding == null) {
            errorBinding = ContentLoaderErrorBinding.inflate(layoutInflater, binding.containerStorytellingError, true)
            errorBinding.webView.apply {
                setPurpleWebViewContext(purpleWebViewContext)
                addListener(webViewListener)
                // The page can call the _issuePager interface; its reload hides the error
                // container and shows progress again.
                IssuePagerJavaScriptInterface(
                    purpleWebView = this,
                    issuePagerFragmentHost = this@ContentLoaderFragment,
                    onReload = {
                        binding.containerStorytellingError.visibility = View.GONE
                        showProgress()
                    }
                ).also {
                    addJavascriptInterface(it, "_issuePager")
                }
            }
            this.errorBinding = errorBinding
        }

        // Each error state maps to one code sent to the page.
        val errorCode = when (loadingError) {
            State.Error.Network -> "NETWORK"
            State.Error.InsufficientSpace -> "INSUFFICIENT_SPACE"
            State.Error.ContentNotAvailable -> "CONTENT_NOT_AVAILABLE"
            State.Error.ContentCorrupt -> "CONTENT_CORRUPT"
            is State.Error.Unknown -> "UNKNOWN"
        }

        // For example, a Network error loads the error URL with errorCode=NETWORK appended.
        val uri = Uri.parse(errorUrl)
            .buildUpon()
            .appendQueryParameter("errorCode", errorCode)
            .build()

        errorBinding.webView.loadUrl(uri.toString())
        binding.containerStorytellingError.visibility = View.VISIBLE
    }

    /**
     * Tracks the opening of the issue
     */
    private fun trackOpenIssue(issue: Issue) {
        // Runs on the lifecycle scope, not on the scope cancelled in onPause, so the steps go on
        // after a pause. They run in order: first the open event, then protection, then the
        // download, then the typed event.
        lifecycleScope.launch {
            trackingManager.trackEvent(
                TrackingEvent2(
                    this@ContentLoaderFragment.contentId,
                    this@ContentLoaderFragment.contentName
                )
            )

            // Protects the same issue id that onDetach later passes for deletion.
            issueIdFromContentId(contentId).let { issueId ->
                issueCleanupManager.protectIssue(issueId)
            }

            issueContentManager.downloadIssueDefault(issue)

            // Source and parameters come from the injected open parameters.
            val trackingConfig = openContentParams.trackingConfig

            trackingManager.trackEvent(
                TypedOpenedEvent(
                    trackingConfig.source,
                    issue,
                    trackingConfig.parameters
                )
            )
        }
    }

    /**
     * Shows an [Issue]
     *
     * @param downloadableIssue An [Issue] which is ready to show
     */
    private fun showIssue(
        downloadableIssue: Issue,
        contentBundle: ContentBundle
    ) {
        // The child is added only if the container is empty and the state is not saved, so
        // repeated Loaded emissions after a restart add no duplicate and no commit runs after the
        // state is saved.
        if (childFragmentManager.findFragmentById(R.id.content_container) == null && !childFragmentManager.isStateSaved) {
            this.downloadableIssue = downloadableIssue

            val fragment =
                storytellingFragmentFactory.createFragment(
                    downloadableIssue,
                    contentBundle,
                    openContentParams.pageInfo
                )

            childIndex = -1

            val fragmentManager = childFragmentManager
            // Fails when called off the main thread.
            if (Looper.getMainLooper().thread != Thread.currentThread()) {
                throw IllegalStateException("Invalid usage: Can only be called from main thread")
            }
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.content_container, fragment)
            transaction.commit()
        }

        // Progress is hidden even when no fragment is added.
        hideProgress()
    }

    /**
     * Shows the proper loading error
     *
     * @param throwable The [Throwable] which got thrown
     */
    private fun showThrowable(throwable: Throwable) {
        // Any thrown error is shown as the UNKNOWN error code.
        showLoadingError(State.Error.Unknown(throwable))
    }

    /**
     * Shows a [Fragment] as dialog or in the overlay container
     */
    fun showFragment(fragment: Fragment) {
        // Dialogs are tagged with their simple class name; other fragments go to the overlay
        // container under IssuePagerFragment.TAG, the name popChildFragment pops to.
        if (fragment is DialogFragment) {
            fragment.show(childFragmentManager, fragment::class.java.simpleName)
        } else {
            addFragment(
                childFragmentManager,
                fragment,
                R.id.overlay_container,
                true,
                IssuePagerFragment.TAG
            )
        }
    }

    /**
     * Provides the logger used for loading errors.
     */
    companion object : KLogging()
}
