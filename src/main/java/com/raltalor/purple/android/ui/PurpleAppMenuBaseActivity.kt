/*
 * Base activity that hosts a start-side menu drawer, a toolbar and a navigation host, and turns
 * action URLs into drawer, sharing and navigation operations. In onCreate, setContentView calls
 * back into onContentChanged, which builds the drawer toggle and then the toolbar. The handler is
 * registered with actionUrlManager only between onStart and onStop, and handleActionUrl runs each
 * match on the main thread. hideMenu, showMenu, closeMenu and refreshMenu change either
 * drawerEnabled or the drawer lock mode, and then call updateDrawerState. That method combines the
 * two into the toggle indicator and the home-as-up button.
 */
package com.raltalor.purple.android.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.appbar.AppBarLayout
import com.raltalor.purple.android.ActionUrlPresenter
import com.raltalor.purple.android.ActivityTitleHost
import com.raltalor.purple.android.R
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlHandler
import com.raltalor.purple.android.cmp.ConsentManagementPlatformFactory
import com.raltalor.purple.android.commons.utils.ActivityUtils
import com.raltalor.purple.android.menu.AppMenuCallbacks
import com.raltalor.purple.android.presenter.storytelling.sharing.SharingManager
import analytics.PageSharedEvent
import app.NavGraphDirections
import databinding.ActivityPurpleAppMenuBinding
import intents.ShareIntents
import listeners.OnDialogFragmentListener
import javax.inject.Inject
import mu.KLogging
import patterns.ActionUrlPatterns
import tracking.DrawerStateChangedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import java.util.regex.Pattern

/**
 * Base class for activity showing the app menu.
 */
abstract class PurpleAppMenuBaseActivity : PurpleBaseActivity(), AppMenuCallbacks, ActivityTitleHost, ActionUrlHandler,
    OnDialogFragmentListener {
    /**
     * Assigned in onCreate before setContentView, because onContentChanged reads it during that
     * call.
     */
    lateinit var binding: ActivityPurpleAppMenuBinding

    /**
     * Null until setupDrawerToggle runs, so every reader uses a safe call or a null check.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    @Inject
    lateinit var sharingManager: SharingManager

    @Inject
    lateinit var consentManagementPlatformFactory: ConsentManagementPlatformFactory

    /**
     * Read from R.bool.is_tablet in onCreate; until then it keeps its initial false.
     */
    private var tabletLayout = false

    lateinit var navController: NavController

    /**
     * Cleared by hideMenu and set by showMenu; updateDrawerState combines it with the drawer lock
     * mode.
     */
    private var drawerEnabled = true

    private val actionUrlPresenter = ActionUrlPresenter(this)

    /**
     * Shared by the immersive-mode methods; exitImmersiveMode clears every pending post on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The list is built on first read of supportedActionUrls, so the injected
     * consentManagementPlatformFactory must already be set by then, or the lateinit access throws.
     * After that the list stays fixed, even if the sharing or privacy flags change later.
     */
    private val supportedActionUrlsLazy = lazy {
        MutableStateFlow(
            buildList {
                add(ActionUrlPatterns.MENU_OPEN)
                add(ActionUrlPatterns.MENU_CLOSE)
                add(ActionUrlPatterns.MENU_TOGGLE)
                // Both share patterns are advertised only while app sharing is enabled.
                if (appConfiguration.isAppSharingEnabled()) {
                    add(ActionUrlPatterns.SHARE_APP)
                    add(ActionUrlPatterns.SHARE_APP_ALIAS)
                }
                if (consentManagementPlatformFactory.isPrivacyFeaturesEnabled()) {
                    add(ActionUrlPatterns.PRIVACY_SETTINGS)
                }
            },
        )
    }

    override val supportedActionUrls: StateFlow<List<Pattern>>
        get() = supportedActionUrlsLazy.value

    override suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean {
        // Every branch touches views or navigation, so the whole match runs on Dispatchers.Main,
        // whichever dispatcher the caller uses.
        return withContext(Dispatchers.Main) {
            val actionUrlString = actionUrl.actionUri.toString()
            val menuPattern = ActionUrlPatterns.MENU_OPEN.matcher(actionUrlString)
            val hideMenuPattern = ActionUrlPatterns.MENU_CLOSE.matcher(actionUrlString)
            val toggleMenuPattern = ActionUrlPatterns.MENU_TOGGLE.matcher(actionUrlString)
            val privacyPattern = ActionUrlPatterns.PRIVACY_SETTINGS.matcher(actionUrlString)
            val sharePattern = ActionUrlPatterns.SHARE_APP.matcher(actionUrlString)
            val sharePattern2 = ActionUrlPatterns.SHARE_APP_ALIAS.matcher(actionUrlString)

            // The branches are tried in order, and the first match wins. A share URL with sharing
            // disabled is not caught by the first branch and ends in else unless another pattern
            // matches it too.
            when {
                (sharePattern.matches() || sharePattern2.matches()) && appConfiguration.isAppSharingEnabled() -> {
                    // Reports the URL as handled even when shareCurrentPage finds no share text
                    // and does nothing.
                    shareCurrentPage()
                    true
                }

                menuPattern.matches() -> {
                    // Returns false when the drawer is already open, so the URL is then reported
                    // as unhandled.
                    openMenu()
                }

                hideMenuPattern.matches() -> {
                    // isMenuVisible closes an open drawer and returns true only in that case.
                    isMenuVisible()
                }

                toggleMenuPattern.matches() -> {
                    toggleMenu()
                }

                privacyPattern.matches() -> {
                    // This branch does not check isPrivacyFeaturesEnabled; any matching URL
                    // navigates.
                    navController.navigate(NavGraphDirections.actionGlobalPrivacySettings())
                    true
                }

                else -> {
                    false
                }
            }
        }
    }

    override fun hideMenu() {
        // With the drawer unlocked, updateDrawerState then turns off both the drawer indicator and
        // the home-as-up button.
        drawerEnabled = false
        updateDrawerState()
    }

    override fun showMenu() {
        drawerEnabled = true
        updateDrawerState()
    }

    override fun setToolbarOverlay(toolbarOverlayEnabled: Boolean) {
        val toolbarView = binding.toolbar
        val appBarLayout = binding.layoutAppbar
        val appBarCoordinatorLayout = binding.coordinatorLayout
        // This cast throws if the coordinator layout's parent does not use
        // CoordinatorLayout.LayoutParams.
        val appBarParams = appBarCoordinatorLayout.layoutParams as CoordinatorLayout.LayoutParams
        toolbarView.setClickThrough(toolbarOverlayEnabled)
        if (toolbarOverlayEnabled) {
            // The elevation change is posted, so it runs on a later main-thread pass rather than
            // at once.
            appBarLayout.post { ViewCompat.setElevation(appBarLayout, 0f) }
            // Removing the scrolling behavior stops the coordinator from placing content below the
            // app bar.
            appBarParams.behavior = null
            binding.logo.visibility = View.GONE
            toolbarView.setBackgroundColor(Color.TRANSPARENT)
            binding.statusBarView.hide()
            binding.drawer.apply {
                setStatusBarBackground(ColorDrawable(Color.TRANSPARENT))
                invalidate()
            }
        } else {
            // Converts 4 dp to pixels and truncates; for example, density 2.75 gives 11.
            val elevation = (resources.displayMetrics.density * 4).toInt()
            appBarLayout.post { ViewCompat.setElevation(appBarLayout, elevation.toFloat()) }
            // The non-overlay branch restores elevation, behavior, background and status bar view.
            // It leaves the logo visibility and the drawer status bar background as they are.
            appBarParams.behavior = AppBarLayout.ScrollingViewBehavior()
            val actionBarColor = ContextCompat.getColor(this, R.color.toolbar_background)
            toolbarView.setBackgroundColor(TintUtils.withAlpha(actionBarColor, 1F))
            binding.statusBarView.show()
        }
    }

    override fun clearToolbarScrolling() {
        // Does nothing when no support action bar is set.
        supportActionBar?.apply {
            hide()
            val params = binding.coordinatorLayout.layoutParams
            // Here the behavior is cleared only after a type check, unlike the cast in
            // setToolbarOverlay.
            if (params is CoordinatorLayout.LayoutParams) {
                params.behavior = null
            }
        }
    }

    /**
     * Enters full screen mode by hiding the status bar; it is hidden again two seconds after the
     * system UI visibility changes.
     */
    override fun enterImmersiveMode() {
        binding.statusBarView.hide()
        // The first fullscreen flag is posted, and each later system UI visibility change posts
        // another reset two seconds later.
        window?.let { window ->
            val decorView: View = window.decorView
            mainHandler.post { decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN }
            decorView.setOnSystemUiVisibilityChangeListener {
                mainHandler.postDelayed({ decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN }, 2000L)
            }
        }
    }

    override fun exitImmersiveMode() {
        binding.statusBarView.show()
        window?.let { window ->
            val decorView: View = window.decorView
            decorView.setOnSystemUiVisibilityChangeListener(null)
            // Passing null removes every pending callback and message on mainHandler, including
            // any delayed fullscreen reset.
            mainHandler.removeCallbacksAndMessages(null)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    override fun configureToolbar(
        showLogo: Boolean,
        leftAligned: Boolean,
    ) = configureToolbarLogo(showLogo, leftAligned)

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun onDialogResult(
        fragment: DialogFragment,
        result: Int,
    ) {
        // Dialog results are forwarded to kioskContext only when it implements the listener;
        // otherwise they are dropped.
        if (kioskContext is OnDialogFragmentListener) {
            (kioskContext as OnDialogFragmentListener).onDialogResult(fragment, result)
        }
    }

    override fun collapseActionBar() {
        supportActionBar?.show()
    }

    fun isTabletLayout(): Boolean = tabletLayout

    override fun closeMenu() {
        // Locking the drawer closed makes updateDrawerState disable the indicator and show the
        // home-as-up button whatever drawerEnabled is, because the lock mode is then not 0.
        binding.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)
        updateDrawerState()
    }

    protected fun finishWithTransition(transitionType: TransitionType) {
        // Compares the lock mode with STATE_IDLE. In DrawerLayout, that constant has the same
        // value, 0, as LOCK_MODE_UNLOCKED, so this is true only for an unlocked drawer.
        val showMenu = binding.drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.STATE_IDLE
        val menuVisible = binding.drawer.isDrawerOpen(GravityCompat.START)
        // An open, unlocked drawer takes the back press and is closed instead of finishing the
        // activity.
        if (showMenu && menuVisible) {
            binding.drawer.closeDrawer(GravityCompat.START)
        } else {
            // Calls the superclass directly; calling this.onBackPressed here would re-enter
            // finishWithTransition.
            super.onBackPressed()

            if (transitionType !== TransitionType.NONE) {
                // The enter animation is fade_in, and the exit animation comes from ActivityUtils
                // for the given type.
                overridePendingTransition(
                    android.R.anim.fade_in,
                    ActivityUtils.getTransitionAnimation(transitionType),
                )
            }
        }
    }

    /**
     * Opens the menu drawer if it is available, unlocked and closed; otherwise handles a back press.
     */
    protected fun handleBackPress() {
        // Opening is allowed only while the toggle shows the drawer indicator, which
        // updateDrawerState sets.
        val shelfMenuExists = drawerToggle != null && drawerToggle!!.isDrawerIndicatorEnabled
        val showMenu = binding.drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.STATE_IDLE
        val menuVisible = binding.drawer.isDrawerOpen(GravityCompat.START)
        if (shelfMenuExists && showMenu && !menuVisible) {
            binding.drawer.openDrawer(GravityCompat.START)
        } else {
            // Goes through onBackPressed and finishWithTransition with no transition.
            onBackPressed()
        }
    }

    /**
     * Returns true only when this call started opening the drawer.
     */
    open fun openMenu(): Boolean {
        return if (!binding.drawer.isDrawerOpen(GravityCompat.START)) {
            binding.drawer.openDrawer(GravityCompat.START)
            true
        } else {
            false
        }
    }

    /**
     * Besides reporting, this closes the drawer when it is open. It is the close step used by
     * handleActionUrl and toggleMenu.
     */
    override fun isMenuVisible(): Boolean {
        val drawer = binding.drawer
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return true
        }

        return false
    }

    open fun toggleMenu(): Boolean {
        return if (binding.drawer.isDrawerOpen(GravityCompat.START)) {
            isMenuVisible()
        } else {
            openMenu()
        }
    }

    override fun refreshMenu() {
        // After unlocking, updateDrawerState makes both the indicator and the home-as-up button
        // follow drawerEnabled.
        binding.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START)
        updateDrawerState()
    }

    override fun setToolbarTitle(title: String?) {
        binding.toolbar.title = title
    }

    private fun configureToolbarLogo(
        show: Boolean,
        leftAligned: Boolean,
    ) {
        val toolbarView = binding.toolbar
        // The cast below requires the logo view to be a direct child of the Toolbar.
        val logoView = toolbarView.findViewById<View>(R.id.toolbar_logo)
        logoView.visibility = if (show) View.VISIBLE else View.GONE

        if (show) {
            logoView.layoutParams = (logoView.layoutParams as Toolbar.LayoutParams).apply {
                gravity = if (leftAligned) {
                    Gravity.LEFT
                } else {
                    Gravity.CENTER_HORIZONTAL
                }
            }
            // The title is cleared only when the logo is shown, and hiding the logo does not
            // restore it.
            toolbarView.title = null
        }
    }

    private fun shareCurrentPage() {
        // Does nothing, and tracks no event, when there is no share text.
        sharingManager.appShareText?.let { shareText ->
            startActivity(ShareIntents.createShareIntent(shareText, this))
            trackingService.trackEvent(PageSharedEvent())
        }
    }

    protected fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        // Hides the toolbar logo and leaves the title as it is.
        configureToolbar(false, true)

        // When called from onContentChanged during onCreate, tabletLayout is still false here, and
        // drawerToggle was just created.
        if (!tabletLayout) {
            drawerToggle?.syncState()
        }
    }

    protected fun setupDrawerToggle() {
        val drawer = binding.drawer
        val textOpen = R.string.drawer_open
        val textClose = R.string.drawer_close
        // Each call creates a new toggle, adds it as another drawer listener, and replaces the
        // stored reference.
        val drawerToggle = object : ActionBarDrawerToggle(this, drawer, textOpen, textClose) {
            /** Called when a drawer has settled in a completely open state.  */
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                // Rebuilds the options menu whenever the drawer settles open or closed.
                invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
                if (!isTabletLayout()) {
                    syncState() // to set the hamburger arrow
                }
                // Only opening is tracked; closing sends no tracking event.
                trackingService.trackEvent(DrawerStateChangedEvent())
            }

            /** Called when a drawer has settled in a completely closed state.  */
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
                if (!isTabletLayout()) {
                    syncState() // to set the hamburger icon
                }
            }
        }
        // Tints the hamburger and arrow icon with the same color as the toolbar navigation icon.
        drawerToggle.drawerArrowDrawable.color = ContextCompat.getColor(this, R.color.toolbar_icon)
        drawer.addDrawerListener(drawerToggle)

        this.drawerToggle = drawerToggle
    }

    override fun onBackPressed() {
        finishWithTransition(TransitionType.NONE)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val toolbarView = binding.toolbar
        val typedValue = TypedValue()
        // Re-resolves the theme's action bar height, because the value can differ for the new
        // configuration.
        theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
        val params = toolbarView.layoutParams
        params.height = typedValue.getDimension(resources.displayMetrics).toInt()
        toolbarView.layoutParams = params
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // The order matters: setupToolbar syncs drawerToggle, which has to exist first.
        setupDrawerToggle()
        setupToolbar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPurpleAppMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Called after setContentView, so the drawer toggle and toolbar are already set up.
        ActivityUtils.applyStatusBarColor(this, 0)

        val navHostFragment: NavHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment

        navController = navHostFragment.navController

        tabletLayout = resources.getBoolean(R.bool.is_tablet)

        val toolbar = binding.toolbar
        // The id and the icon change are applied only when the toolbar already has a navigation
        // icon.
        if (toolbar.navigationIcon != null) {
            (toolbar.navigationIcon?.callback as? ImageButton)?.id = R.id.toolbar_navigation_button

            if (tabletLayout) {
                toolbar.setNavigationIcon(R.drawable.toolbar_navigation_icon)
            } else {
                val navIconColor = ContextCompat.getColor(this, R.color.toolbar_icon)
                toolbar.setNavigationIconTint(navIconColor)
            }
        }
    }

    override fun onDestroy() {
        // Removes the handler again in case onStop did not run, and drops the system UI listener
        // that holds the decor view.
        actionUrlManager.removeActionUrlHandler(this)
        window?.decorView?.apply {
            setOnSystemUiVisibilityChangeListener(null)
        }

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button opens the drawer, or acts as back, through handleBackPress.
        if (item.itemId == android.R.id.home) {
            handleBackPress()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Action URLs reach this activity only while it is started.
        actionUrlManager.addActionUrlHandler(this)
    }

    override fun onStop() {
        actionUrlManager.removeActionUrlHandler(this)
        super.onStop()
    }

    protected open fun updateDrawerState() {
        val drawer = binding.drawer
        // Despite the name, this is true when the lock mode is unlocked, which has the value 0,
        // shared with STATE_IDLE. When the drawer is unlocked, both outputs follow drawerEnabled.
        val isDrawerClosed = drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.STATE_IDLE
        val isDrawerEnabled = isDrawerClosed && drawerEnabled

        drawerToggle?.run {
            isDrawerIndicatorEnabled = isDrawerEnabled
        }
        supportActionBar?.run {
            // Locked example: isDrawerClosed is false, so home-as-up is shown even when
            // drawerEnabled is false.
            setDisplayHomeAsUpEnabled(!isDrawerClosed || drawerEnabled)
        }
    }

    /**
     * The companion object extends KLogging, which provides a logger for this class.
     */
    companion object : KLogging()
}
