/*
 * Entry activity that decides where a launch goes and then finishes itself. It treats the app as
 * already running when the task's base activity is anything other than RoutingActivity. In that
 * case it reorders the main activity to the front; otherwise it starts the default activity in a
 * cleared new task. A data URI on the incoming intent goes to the tracker's handleDeepLink, and
 * its extracted link is decoded, rewritten and attached to the outgoing intent.
 */
package com.raltalor.purple.android.app.purple;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.n_2;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.tracking.EventTracker;
import com.raltalor.purple.android.core.actionurl.UrlDecoder;
import com.raltalor.purple.android.core.util.LinkUtils;
import com.raltalor.purple.android.kiosk.KioskContext;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoutingActivity extends FragmentActivity implements ActivityInjectorProvider {

    /**
     * Logger for debug info.
     */
    private final static Logger LOG = LoggerFactory.getLogger(RoutingActivity.class);

    @Inject
    EventTracker deepLinkHandler;

    @Inject
    KioskContext routeProvider;

    /**
     * The activity component to store and propagate the presenter dependencies.
     */
    private ActivityInjector activityComponent;

    /**
     * On API 23 and later it reads the base activity of the first app task; earlier versions ask
     * for one running task. For example, a task based on SplashActivity gives true, while a fresh
     * launch whose base is RoutingActivity itself gives false. The class names are compared
     * without regard to case.
     */
    private boolean isAppAlreadyRunning() {

        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        n_2.q(activityManager);

        final String baseActivityClassName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            // No tasks at all counts as not running.
            if (appTasks == null || appTasks.isEmpty()) {
                return false;
            }
            final ActivityManager.RecentTaskInfo appTaskInfo = appTasks.get(0).getTaskInfo();
            baseActivityClassName = appTaskInfo.baseActivity.getClassName();
        } else {
            final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks.isEmpty()) {
                return false;
            }
            final ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
            baseActivityClassName = runningTaskInfo.baseActivity.getClassName();
        }

        return !RoutingActivity.class.getName().equalsIgnoreCase(baseActivityClassName);
    }

    /**
     * Injects only when the application is a ComponentApplication. Otherwise activityComponent and
     * the injected fields remain null.
     */
    private void injectComponent() {
        final Application application = getApplication();
        if (application instanceof ComponentApplication) {
            final ActivityInjector.Builder builder = ((ComponentApplication) application).getApplicationComponent().activityInjectorBuilder();

            builder.activity(this);
            activityComponent = builder.build();
            activityComponent.inject(this);
        }
    }

    /**
     * Returns SplashActivity unless a subclass overrides it. It is used only when the app is not
     * already running.
     */
    protected Class<? extends PurpleBaseActivity> getDefaultActivityClass() {
        return SplashActivity.class;
    }

    @Override
    public ActivityInjector getActivityComponent() {
        return activityComponent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        injectComponent();

        super.onCreate(savedInstanceState);

        final Intent incomingIntent = getIntent();

        Intent outgoingIntent;

        final boolean appAlreadyRunning = isAppAlreadyRunning();
        LOG.debug("RoutingActivity -> onCreate -> appAlreadyRunning: {}", appAlreadyRunning);

        if (appAlreadyRunning) {
            // bring app to foreground
            outgoingIntent = new Intent();
            outgoingIntent.setClass(this, routeProvider.getMainActivityClass());

            // SINGLE_TOP with REORDER_TO_FRONT brings an existing main activity forward rather
            // than stacking a new copy.
            outgoingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            outgoingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            // launch default activity
            outgoingIntent = new Intent();
            //noinspection SubstituteOnlyImplWithInterface
            outgoingIntent.setClass(this, getDefaultActivityClass());

            // CLEAR_TASK takes effect only together with NEW_TASK. Together they start the default
            // activity as the root of an emptied task.
            outgoingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            outgoingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // forward the deep link URL, if any
        final Uri decodedUri = incomingIntent.getData();
        if (decodedUri != null) {

            // The tracker receives the original URI, while the outgoing intent gets the extracted
            // link after UrlDecoder decoding and DeepLinkRewriter.
            final Uri previousUrl = LinkUtils.extractLink(decodedUri);
            String oldUrl = previousUrl.toString();

            // handle deep link if possible
            if (deepLinkHandler != null) {
                deepLinkHandler.handleDeepLink(decodedUri);
            }

            // attach the decoded deep link URL to the outgoing intent
            final String decodedOldUrl = UrlDecoder.decode(oldUrl);
            outgoingIntent.setData(DeepLinkRewriter.rewrite(Uri.parse(decodedOldUrl)));
        }

        startActivity(outgoingIntent);
        // Finishing right after the launch keeps the routing activity out of the back stack.
        finish();
    }
}
