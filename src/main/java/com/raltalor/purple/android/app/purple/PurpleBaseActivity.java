/*
 * Base activity for the app's screens. It builds each activity's dependency component, keeps a
 * presenter store that survives configuration changes, installs the toolbar as the support action
 * bar, and walks nested fragment back stacks before a back press finishes the screen. onCreate
 * takes the store from the retained non-configuration instance, or creates one seeded with the
 * saved next-presenter-id. It then injects the component, all before super.onCreate.
 * onSaveInstanceState writes the next presenter id and orientationLocked, so presenter ids keep
 * rising and the orientation result is kept across recreation. Orientation handling compares the
 * configured ScreenOrientation with the current configuration.
 */
package com.raltalor.purple.android.app.purple;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfigurationManager;
import com.raltalor.purple.android.app.purple.config.ScreenOrientation;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.AppResourcesManager;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.StatusFragmentHost;
import com.raltalor.purple.android.app.tracking.EventTracker;
import com.raltalor.purple.android.core.graphics.ColorUtils;
import com.raltalor.purple.android.core.presenter.Presenter;
import com.raltalor.purple.android.core.presenter.PresenterStoreOwner;
import com.raltalor.purple.android.core.util.DeveloperOptions;
import com.raltalor.purple.android.core.util.ScreenUtils;
import com.raltalor.purple.android.kiosk.KioskContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PurpleBaseActivity extends AppCompatActivity implements PresenterStoreOwner, ActivityInjectorProvider {

    private static final Logger LOG = LoggerFactory.getLogger(PurpleBaseActivity.class);

    /**
     * Reassigned in onContentChanged whenever content is set. It is null when the layout has no
     * toolbar view, which is why callers check it.
     */
    protected Toolbar toolbar;

    @Inject
    protected EventTracker eventTracker;

    @Inject
    protected AppConfigurationManager appConfig;

    @Inject
    protected ActionUrlManager actionUrlManager;

    @Inject
    protected AppResourcesManager statusProvider;

    @Inject
    protected StatusFragmentHost statusManager;

    /**
     * Receives every activity result after the framework handling in onActivityResult.
     */
    @Inject
    protected KioskContext contentDelegate;

    @Inject
    protected AppStatusManager appStatusChecker;

    /**
     * Set by resolveOrientationLock: true when the current orientation did not fit the configured
     * one. It is saved as SKIP_LIFECYCLE.
     */
    protected boolean orientationLocked;
    /**
     * The presenter store of this activity.
     * <p/>
     * It is retained across configuration changes as the custom non-configuration instance.
     */
    private PresenterStore presenterStore;
    /**
     * The activity component to store and propagate the presenter dependencies.
     */
    private ActivityInjector activityComponent;

    /**
     * Tries the given manager first. If it has back stack entries, it acts on it and returns true.
     * Otherwise it recurses into the manager that U0 returns for each fragment passing the N1
     * check, and stops at the first recursion that returns true. A null manager or no success
     * gives false, and D0 runs on every path.
     */
    private boolean popFragmentBackStack(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.U0();
                D0();
                return true;
            } else {
                final List<Fragment> fragments = fragmentManager.getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment.N1()) {
                            final FragmentManager manager = fragment.U0();
                            if (popFragmentBackStack(manager)) {
                                D0();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        D0();
        return false;
    }

    @Override
    public final <T extends Presenter<?>> T getPresenter(final long viewId) {
        try {
            return (T) presenterStore.presenters.get(viewId);
        } catch (final ClassCastException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the {@link ActivityInjector}.
     *
     * @return The activity component.
     */
    @Override
    public ActivityInjector getActivityComponent() {
        return activityComponent;
    }

    /**
     * Configures the {@link ActivityInjector} for all dependencies these activity might have.
     */
    protected abstract void setComponent(ActivityInjector activityInjector);

    /**
     * Requests an orientation in every case and reports whether the current one already fits. For
     * example, a LANDSCAPE config on a device now in portrait requests SENSOR_LANDSCAPE and
     * returns false. Any config other than LANDSCAPE or PORTRAIT requests USER and returns true.
     */
    protected boolean applyRequestedOrientation() {
        final ScreenOrientation screenOrientation = appConfig.getScreenOrientation();
        final Configuration configuration = getResources().getConfiguration();
        final int currentOrientation = configuration.orientation;
        boolean success = false;
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        switch (screenOrientation) {
        case LANDSCAPE:
            final boolean isLandscape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            success = isLandscape;
            break;
        case PORTRAIT:
            final boolean isPortrait = currentOrientation == Configuration.ORIENTATION_PORTRAIT;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            success = isPortrait;
            break;
        default:
            success = true;
            break;
        }
        if (success) {
            setRequestedOrientation(requestedOrientation);
            return true;
        } else {
            setRequestedOrientation(requestedOrientation);
            return false;
        }
    }

    /**
     * Recomputes only while the requested orientation is still unspecified. Because
     * applyRequestedOrientation then sets a concrete value, later calls skip the check. For
     * example, a first call in portrait with a LANDSCAPE config stores true, and every later call
     * returns that stored true.
     */
    protected boolean resolveOrientationLock() {
        if (isOrientationUnset()) {
            if (applyRequestedOrientation()) {
                orientationLocked = false;
            } else {
                orientationLocked = true;
            }
        }
        return orientationLocked;
    }

    /**
     * True on a fresh start with no saved state, or when the saved SKIP_LIFECYCLE value
     * (orientationLocked at save time) was true.
     */
    protected boolean shouldSkipLifecycle(Bundle savedInstanceState) {
        return savedInstanceState == null || savedInstanceState.getBoolean("SKIP_LIFECYCLE", false);
    }

    protected boolean isOrientationUnset() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Requires the application to be a ComponentApplication, since the cast is not checked. The
     * built component is stored before setComponent receives it.
     */
    protected void injectComponent() {
        ActivityInjector.Builder builder = ((ComponentApplication) this.getApplication()).getApplicationComponent().activityInjectorBuilder();
        builder.activity(this);
        activityComponent = builder.build();
        setComponent(activityComponent);
    }

    public void setTitleRes(int title) {
        String titleString = getString(title);
        setToolbarTitle(titleString);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(j.a.a.a.g_2.b(newBase));
    }

    @Override
    public long nextPresenterId() {
        // getAndIncrement returns the current value and then advances it. A store seeded with 5
        // hands out 5, then 6, then 7.
        return presenterStore.nextPresenterId.getAndIncrement();
    }

    /**
     * Set the {@link Presenter} mapped with {@code viewId}.
     */
    @Override
    public void putPresenter(final long viewId, final Presenter<?> presenter) {
        // A presenter already stored under the same viewId is replaced.
        presenterStore.presenters.put(viewId, presenter);
    }

    /**
     * Sets the activity title and also the toolbar's toolbar_title view. A null or empty title
     * hides that view.
     */
    public void setToolbarTitle(final String title) {
        setTitle(title);
        if (toolbar != null) {
            final TextView titleView = ((TextView) toolbar.findViewById(R.id.toolbar_title));
            if (titleView != null) {
                titleView.setText(title);
                titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        contentDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A back press finishes or leaves the activity only when no fragment back stack, at any
        // nesting level, handled it.
        if (popFragmentBackStack(getSupportFragmentManager())) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            TypedValue value = new TypedValue();
            // actionBarSize is read from the theme again because it can differ between
            // orientations. The toolbar's height is then updated to match the new configuration.
            getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, value, true);
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = (int) value.getDimension(getResources().getDisplayMetrics());
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (null != this.toolbar) {
            setSupportActionBar(this.toolbar);
            // Gives the toolbar the shared element transition name android:toolbar.
            ViewCompat.setTransitionName(this.toolbar, "android:toolbar");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ScreenUtils.configureActivity(this);

        // Retrieve the presenter store.
        presenterStore = (PresenterStore) getLastCustomNonConfigurationInstance();
        // Null on a first launch or after the process was recreated. The id counter then resumes
        // from the saved next-presenter-id, or starts at 0 with no saved state.
        if (presenterStore == null) {
            final long presenterId = savedInstanceState == null ? 0 : savedInstanceState.getLong("next-presenter-id");
            presenterStore = new PresenterStore(presenterId);
        }

        // The component is built and passed to setComponent before super.onCreate, which may
        // recreate fragments from saved state.
        injectComponent();

        super.onCreate(savedInstanceState);
        // customize the 'recents' entry with the app name, icon and color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The recents entry uses the primary colour passed through ColorUtils.withAlpha with
            // 1.
            final int color = ColorUtils.withAlpha(ContextCompat.getColor(this, R.color.primary), 1);
            final ActivityManager.TaskDescription description;
            final String appName = getString(R.string.app_name);
            // From API 28 the task description can take the launcher icon's resource id. Older
            // versions need the icon decoded into a Bitmap first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                description = new ActivityManager.TaskDescription(appName, R.mipmap.ic_launcher, color);
            } else {
                @SuppressWarnings("deprecation")
                final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                description = new ActivityManager.TaskDescription(appName, icon, color);
            }
            setTaskDescription(description);
        }

        if (DeveloperOptions.isAlwaysFinishActivitiesEnabled(this)) {
            LOG.warn("######################### WARNING ##########################\n" +
                         "# Developer Option ALWAYS_FINISH_ACTIVITIES is enabled     #\n" +
                         "############################################################");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        // The toolbar home button is treated exactly like a back press.
        case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to every top-level fragment, skipping null entries, after
        // the framework's own handling.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The status check is skipped only when the runtime class is exactly SplashActivity.
        if (!getClass().equals(SplashActivity.class)) {
            LOG.debug("check app status");
            appStatusChecker.checkAppStatus(this);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("next-presenter-id", presenterStore.nextPresenterId.get());
        // Read back by shouldSkipLifecycle when the activity is recreated.
        outState.putBoolean("SKIP_LIFECYCLE", orientationLocked);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the presenter store to the framework so that getLastCustomNonConfigurationInstance
        // returns it after a configuration change.
        return presenterStore;
    }

    /**
     * Holds the presenters of this activity and the id for the next presenter.
     * <p/>
     * It is retained across configuration changes.
     */
    private static class PresenterStore {
        LongSparseArray<Presenter<?>> presenters;
        /**
         * Atomic, so ids stay unique even if nextPresenterId is called from more than one thread.
         */
        AtomicLong nextPresenterId;

        PresenterStore(final long nextPresenterId) {
            this.presenters = new LongSparseArray<>();
            this.nextPresenterId = new AtomicLong(nextPresenterId);
        }
    }
}
