/*
 * Base activity that puts each screen inside a shared layout with an app bar, a toolbar and a
 * start-edge navigation drawer. It also answers content callbacks for drawer, toolbar, fullscreen,
 * share, consent and in-app browser actions. onCreate inflates the layout, caches its views,
 * prepares the toolbar navigation button and attaches the startup controller. setupDrawer must run
 * before configureActionBar and handleHomeNavigation, because on small screens configureActionBar
 * calls syncState on the toggle that setupDrawer creates, and handleHomeNavigation uses the toggle
 * and layout without null checks. The activity is registered as an action URL handler while
 * started and as a menu filter while resumed, and mUIHandler holds any pending fullscreen changes
 * until restoreSystemUi clears them.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.BrowserAnimation;
import com.raltalor.purple.android.app.BrowserCallbacks;
import com.raltalor.purple.android.app.DrawerController;
import com.raltalor.purple.android.app.ShareIntentProvider;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.menu.AppMenuController;
import com.raltalor.purple.android.app.menu.MenuEntry;
import com.raltalor.purple.android.app.purple.layout.ScrimInsetsFrameLayout;
import com.raltalor.purple.android.app.purple.startup.StartupController;
import com.raltalor.purple.android.cmp.ConsentDialog;
import com.raltalor.purple.android.core.DialogFragmentListener;
import com.raltalor.purple.android.core.actionurl.ActionUrlPatterns;
import com.raltalor.purple.android.core.graphics.ColorUtils;
import com.raltalor.purple.android.core.util.ActivityUtils;
import com.raltalor.purple.android.core.util.ScreenUtils;

import java.util.regex.Matcher;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract activity providing the navigation drawer and toolbar handling. This class
 * implements
 * {@link BrowserCallbacks} so links can be opened via {@link InAppBrowserActivity}.
 */
public abstract class PurpleAppMenuBaseActivity extends PurpleBaseActivity implements DrawerController, BrowserCallbacks, ActionUrlHandler,
    AppMenuController.AppMenuFilter, DialogFragmentListener {

    private static final Logger LOG = LoggerFactory.getLogger(PurpleAppMenuBaseActivity.class);

    /**
     * {@link Handler} for all ui related operations.
     */
    private Handler mUIHandler;

    @Inject
    StartupController startupController;

    @Inject
    ShareIntentProvider shareProvider;

    @Inject
    protected AppMenuController menuManager;

    /**
     * Read from the is_large_screen boolean resource in onCreate. When true, the drawer toggle's
     * syncState calls are skipped and the toolbar gets the toolbar_navigation_icon drawable
     * instead.
     */
    boolean isLargeScreen;

    /**
     * Starts true. enableDrawerMode and disableDrawerMode change it and then call
     * refreshDrawerState, so the subclass can apply the new value.
     */
    protected boolean drawerEnabled = true;

    protected ActionBarDrawerToggle drawerToggle;

    /**
     * Stays null until setupDrawer looks it up, which is why the drawer helpers check it before
     * use.
     */
    protected DrawerLayout drawerLayout;

    private AppBarLayout appBar;

    private FrameLayout contentContainer;

    private ImageView toolbarIconImageView;

    private ScrimInsetsFrameLayout drawerScrimInsets;

    @Override
    @CallSuper
    protected void onCreate(final Bundle savedInstanceState) {
        // The base onCreate builds the activity component and passes it to setComponent before
        // this method continues, and menuManager and startupController are used further down.
        super.onCreate(savedInstanceState);
        // Setting the content triggers the base onContentChanged, which finds the toolbar and
        // installs it as the support action bar, so toolbar is already assigned when it is checked
        // below.
        setContentView(R.layout.activity_app_menu);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        toolbarIconImageView = (ImageView) findViewById(R.id.toolbar_logo);
        drawerScrimInsets = (ScrimInsetsFrameLayout) findViewById(R.id.drawer_scrim_insets);
        // The status bar is made transparent here. setStatusBarTransparent later decides whether
        // the app bar colour and the drawer scrim show beneath it.
        ActivityUtils.setStatusBarColor(this, Color.TRANSPARENT);
        isLargeScreen = getResources().getBoolean(R.bool.is_large_screen);
        menuManager.registerFilter(this);
        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            // The navigation icon's drawable callback is the view that hosts the icon. When that
            // view is an ImageButton, it is given the toolbar_navigation_button id.
            final Object drawable = toolbar.getNavigationIcon().getCallback();
            if (drawable instanceof ImageButton) {
                ImageButton backButton = (ImageButton) drawable;
                backButton.setId(R.id.toolbar_navigation_button);
            }
            if (isLargeScreen) {
                toolbar.setNavigationIcon(R.drawable.toolbar_navigation_icon);
            }
        }
        // Bound to the main looper, so every runnable posted by the fullscreen methods runs on the
        // UI thread.
        mUIHandler = new Handler(Looper.getMainLooper());
        startupController.attach(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so action URLs reach handleActionUrl only while the
        // activity is started.
        actionUrlManager.addActionUrlHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterFilter in onPause, so the filter is active only while the activity
        // is resumed, including after it returns from the background.
        menuManager.registerFilter(this);
    }

    @Override
    protected void onPause() {
        menuManager.unregisterFilter(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        actionUrlManager.removeActionUrlHandler(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Handler and filter are removed again here as well, so teardown does not depend on
        // onPause and onStop having run.
        actionUrlManager.removeActionUrlHandler(this);
        menuManager.unregisterFilter(this);
        final Window window = getWindow();
        if (window != null && window.getDecorView() != null) {
            // Drops the visibility listener installed by enterFullscreen, because that lambda
            // holds this activity and its handler.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
        super.onDestroy();
    }

    /**
     * Called after every lock, unlock and drawer-mode change, so the subclass can match the drawer
     * UI to drawerEnabled and the current lock mode.
     */
    protected abstract void refreshDrawerState();

    @Override
    public void unlockDrawer() {
        if (drawerLayout != null) {
            // Only the start edge is passed, with LOCK_MODE_UNLOCKED. Nothing happens before
            // setupDrawer has assigned drawerLayout.
            drawerLayout.T(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            refreshDrawerState();
        }
    }

    /**
     * Requires setupDrawer to have run first on small screens, since drawerToggle is used without
     * a null check there.
     */
    protected void configureActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.t(true);
            actionBar.v(false);
        }
        // With visible true and isThemeHome false, updateToolbarVisibility shows the logo centred
        // horizontally and hides the title view.
        setToolbarVisible(true, false);
        if (!isLargeScreen) {
            drawerToggle.syncState();
        }
    }

    /**
     * Finds the drawer layout and builds a toggle bound to the drawer_open and drawer_close
     * strings. The anonymous subclass adds an options-menu refresh and a syncState on small
     * screens to both overridden callbacks.
     */
    protected void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
            R.string.drawer_open,
            R.string.drawer_close) {
            @Override
            public void a(final View drawerView) {
                // Besides the shared refresh, only this override sends a MenuOpenedEvent screen
                // event to the tracker.
                super.a(drawerView);
                invalidateOptionsMenu();
                if (!isLargeScreen) {
                    syncState();
                }
                eventTracker.trackScreen(
                    new com.raltalor.purple.android.app.purple.analytics.events.screen.MenuOpenedEvent());
            }

            @Override
            public void b(final View drawerView) {
                super.b(drawerView);
                invalidateOptionsMenu();
                if (!isLargeScreen) {
                    syncState();
                }
            }
        };
        drawerLayout.a(drawerToggle);
    }

    /**
     * While the start drawer is unlocked and open, a back action only closes it and the activity
     * stays. Otherwise the base back handling runs, which first tries the fragment back stacks.
     * Unless transitionType is NONE, the pending transition then becomes a fade-in plus the exit
     * animation that ActivityUtils picks for that type.
     */
    protected void finishWithTransition(final TransitionType transitionType) {
        // A null drawerLayout makes isDrawerUnlocked and isDrawerOpen false through
        // short-circuiting, so the method goes straight to the back handling.
        boolean isDrawerEnabled = drawerLayout != null;
        boolean isDrawerUnlocked = isDrawerEnabled && drawerLayout.q(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
        boolean isDrawerOpen = isDrawerEnabled && drawerLayout.C(Gravity.START);
        if (isDrawerUnlocked && isDrawerOpen) {
            drawerLayout.d(Gravity.START);
            return;
        }
        super.onBackPressed();
        if (transitionType != TransitionType.NONE) {
            overridePendingTransition(android.R.anim.fade_in, ActivityUtils.getExitAnimation(transitionType));
        }
    }

    /**
     * The drawer is opened only when indicatorEnabled is true, the start edge is unlocked and
     * isDrawerOpen is false. Every other combination, such as a locked drawer, falls back to
     * onBackPressed.
     */
    protected void handleHomeNavigation() {
        boolean indicatorEnabled = drawerToggle.f();
        boolean isDrawerUnlocked = drawerLayout.q(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
        boolean isDrawerOpen = drawerLayout.C(GravityCompat.START);
        if (indicatorEnabled && isDrawerUnlocked && !isDrawerOpen) {
            drawerLayout.K(GravityCompat.START);
        } else {
            onBackPressed();
        }
    }

    public void enableDrawerMode() {
        drawerEnabled = true;
        refreshDrawerState();
    }

    public void disableDrawerMode() {
        drawerEnabled = false;
        refreshDrawerState();
    }

    /**
     * Returns the result of closeDrawerIfOpen or openDrawer, so true means the drawer changed
     * state. It returns false when setupDrawer has not run.
     */
    public boolean toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.C(GravityCompat.START)) {
                return closeDrawerIfOpen();
            } else {
                return openDrawer();
            }
        }
        return false;
    }

    /**
     * Returns true only when it acted. An already open drawer or a missing layout gives false,
     * which handleActionUrl passes on as its own result.
     */
    public boolean openDrawer() {
        if (drawerLayout != null && !drawerLayout.C(GravityCompat.START)) {
            drawerLayout.K(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public boolean closeDrawerIfOpen() {
        if (drawerLayout != null && drawerLayout.C(GravityCompat.START)) {
            drawerLayout.d(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Answers false for every menu entry passed in.
     */
    @Override
    public boolean filterEntry(final MenuEntry entry) {
        return false;
    }

    @Override
    public void openInAppBrowser(final String url, final boolean isImmersiveMode, final boolean isTranslucent,
                                 final boolean showBackButton,
                                 final boolean isTransparent, final boolean showCloseButton, final BrowserAnimation animation) {
        // A null or empty url is ignored. Otherwise the browser intent gets an empty string as its
        // second text argument, along with the flags and animation passed in.
        if (!TextUtils.isEmpty(url)) {
            Intent i = InAppBrowserActivity.createIntent(this, url, "", isTranslucent,
                showBackButton,
                isTransparent, showCloseButton, isImmersiveMode, animation);
            startActivity(i);
        }
    }

    @Override
    public void setToolbarVisible(boolean visible, boolean isThemeHome) {
        updateToolbarVisibility(visible, isThemeHome);
    }

    @Override
    public void showToolbar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.C();
        }
    }

    /**
     * Clears the content container's CoordinatorLayout behavior, which undoes the
     * ScrollingViewBehavior that setStatusBarTransparent(false) installs. It does nothing when
     * there is no support action bar.
     */
    @Override
    public void resetToolbarLayout() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.l();
            ViewGroup.LayoutParams contentParams = contentContainer.getLayoutParams();
            if (contentParams instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) contentParams;
                layoutParams.setBehavior(null);
            }
        }
    }

    @Override
    public void restoreSystemUi() {
        // Removes the listener first and then every pending message on mUIHandler. This keeps a
        // delayed runnable from hideSystemUiDelayed from switching back to fullscreen after the
        // flags are reset to 0.
        drawerScrimInsets.showScrim();
        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(null);
            mUIHandler.removeCallbacksAndMessages(null);
            decorView.setSystemUiVisibility(0);
        }
    }

    @Override
    public void enterFullscreen() {
        // Hides the scrim, posts the fullscreen flag to the main-thread handler, and registers a
        // listener. After that, each system UI visibility change, such as the user revealing the
        // bars, schedules a return to fullscreen.
        drawerScrimInsets.hideScrim();
        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            mUIHandler.post(() -> {
                //noinspection ResourceType
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            });
            decorView.setOnSystemUiVisibilityChangeListener((flags) -> hideSystemUiDelayed(decorView, flags));
        }
    }

    @Override
    public void lockDrawer() {
        if (drawerLayout != null) {
            // Locks the start drawer closed and then lets the subclass refresh. Like unlockDrawer,
            // it is a no-op until setupDrawer has run.
            drawerLayout.T(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            refreshDrawerState();
        }
    }

    @NonNull
    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    private void hideSystemUiDelayed(View decorView, int flags) {
        // After any system UI visibility change, go back to fullscreen two seconds later.
        mUIHandler.postDelayed(() -> decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN),
            2000);
    }

    @Override
    public void setScrollEnabled(final boolean enabled) {
        // Acts only when a toolbar exists and ScreenUtils reports scrolling support. The casts
        // require the toolbar's parent to be an AppBarLayout and its params to be
        // AppBarLayout.LayoutParams.
        if (toolbar != null && ScreenUtils.supportsToolbarScrolling(this)) {
            final AppBarLayout parentAppBar = (AppBarLayout) toolbar.getParent();
            final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            if (enabled) {
                // SCROLL lets the toolbar scroll off with the content, ENTER_ALWAYS brings it back
                // on any upward scroll, and SNAP settles it fully shown or fully hidden.
                layoutParams.setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            } else {
                // show toolbar
                parentAppBar.setExpanded(true);
                // The app bar is expanded before the flags are cleared, so the toolbar stays
                // pinned in its shown position rather than stuck partly scrolled away.
                layoutParams.setScrollFlags(0);
            }
            // The params are set again so the new scroll flags take effect.
            toolbar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean handleActionUrl(final ActionUrl url) {
        // Every pattern is tested with matches(), so the whole URI string must fit a pattern and
        // partial matches do not count.
        final String urlString = url.getUri().toString();
        final Matcher openDrawerMatcher = ActionUrlPatterns.OPEN_DRAWER
            .matcher(urlString);
        final Matcher closeDrawerMatcher = ActionUrlPatterns.CLOSE_DRAWER
            .matcher(urlString);
        final Matcher toggleDrawerMatcher = ActionUrlPatterns.TOGGLE_DRAWER
            .matcher(urlString);
        final Matcher consentMatcher = ActionUrlPatterns.CONSENT.matcher(urlString);
        final Matcher shareMatcher1 = ActionUrlPatterns.SHARE_APP.matcher(urlString);
        final Matcher shareMatcher2 = ActionUrlPatterns.SHARE_APP_ALT.matcher(urlString);
        boolean isShareUrl = shareMatcher1.matches() || shareMatcher2.matches();
        // Share URLs are checked first, and only when sharing is enabled in appConfig. If sharing
        // is disabled, a share URL falls through to the drawer and consent checks and normally
        // ends with false.
        if (isShareUrl && appConfig.isShareEnabled()) {
            shareApp();
            return true;
        } else if (openDrawerMatcher.matches()) {
            // The drawer results pass straight through: an open-drawer URL while the drawer is
            // already open returns false.
            return openDrawer();
        } else if (closeDrawerMatcher.matches()) {
            return closeDrawerIfOpen();
        } else if (toggleDrawerMatcher.matches()) {
            return toggleDrawer();
        } else if (consentMatcher.matches()) {
            showDialog(new ConsentDialog());
            return true;
        }
        return false;
    }

    /**
     * The transparent branch hides the logo, drops the app bar elevation and background, hides the
     * scrim and clears the drawer's status bar background. The other branch restores elevation,
     * the scrolling behavior, the primary colour and the scrim.
     */
    @Override
    public void setStatusBarTransparent(boolean isTransparent) {
        if (toolbar instanceof ClickThroughToolbar) {
            ClickThroughToolbar clickThroughToolbar = (ClickThroughToolbar) toolbar;
            clickThroughToolbar.setClickThrough(isTransparent);
        }
        // The cast requires contentContainer to sit directly in a CoordinatorLayout.
        CoordinatorLayout.LayoutParams contentLayoutParams = (CoordinatorLayout.LayoutParams) contentContainer.getLayoutParams();
        if (isTransparent) {
            ViewCompat.setElevation(appBar, 0);
            // With no behavior, the content is no longer positioned below the app bar and can
            // extend under the transparent toolbar.
            contentLayoutParams.setBehavior(null);
            toolbarIconImageView.setVisibility(View.GONE);
            appBar.setBackgroundColor(Color.TRANSPARENT);
            drawerScrimInsets.hideScrim();
            drawerLayout.setStatusBarBackground(new ColorDrawable(Color.TRANSPARENT));
            drawerLayout.invalidate();
        } else {
            // Converts 4dp to pixels. For example, a density of 2.0 gives 8 pixels and 2.75 gives
            // 11 after truncation.
            int elevation = (int) (4 * getResources().getDisplayMetrics().density);
            ViewCompat.setElevation(appBar, elevation);
            contentLayoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            int backgroundColor = ColorUtils.withAlpha(ContextCompat.getColor(this, R.color.primary), 1);
            appBar.setBackgroundColor(backgroundColor);
            drawerScrimInsets.showScrim();
        }
    }

    /**
     * Requires the toolbar to contain toolbar_logo and toolbar_title views. Traced cases: (true,
     * false) shows a centred logo and hides the title; (true, true) puts the logo on the left and
     * shows the title; (false, any) hides the logo and shows the title.
     */
    private void updateToolbarVisibility(boolean isVisible, boolean isThemeHome) {
        if (toolbar != null) {
            View logoView = toolbar.findViewById(R.id.toolbar_logo);
            View titleView = toolbar.findViewById(R.id.toolbar_title);
            logoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {
                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) logoView.getLayoutParams();
                layoutParams.gravity = isThemeHome ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL;
                logoView.setLayoutParams(layoutParams);
            }
            titleView.setVisibility(isVisible && !isThemeHome ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens a chooser around the share intent from shareProvider and then records a ShareAppEvent.
     * The event is sent after startActivity returns, whatever the user picks.
     */
    private void shareApp() {
        startActivity(Intent.createChooser(shareProvider.createShareIntent(), getString(R.string.share_app_chooser_title)));
        eventTracker.trackEvent(
            new com.raltalor.purple.android.app.purple.analytics.events.action.ShareAppEvent());
    }

    @Override
    public void onDialogResult(final androidx.fragment.app.d dialogFragment, final int resultCode) {
        // Dialog results are forwarded only when contentDelegate also implements
        // DialogFragmentListener. Otherwise they are dropped.
        if (contentDelegate instanceof DialogFragmentListener) {
            DialogFragmentListener listener = (DialogFragmentListener) contentDelegate;
            listener.onDialogResult(dialogFragment, resultCode);
        }
    }
}
