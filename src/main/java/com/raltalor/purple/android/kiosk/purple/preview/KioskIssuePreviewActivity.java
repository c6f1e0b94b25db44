/*
 * Shows a preview of one issue, identified by an id passed in the launch intent, by adding an
 * IssuePreviewFragment to its container. onCreate builds a KioskComponent from the application's
 * PurpleKioskContext and injects this activity before the base class is created. Navigation
 * requests from hosted content go to the KioskApplication, the in-app browser or ExternalLinks.
 * onFragmentAttached hands the fragment back to the caller as an OPEN_FRAGMENT result with code
 * 12. The toolbar, action bar and immersive hooks are empty, and UI events throw. On each resume
 * the issue is loaded and reported as an IssueViewEvent when an event listener exists.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.v;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.WebFragmentContext;
import com.raltalor.purple.android.app.ExternalLinks;
import com.raltalor.purple.android.app.purple.InAppBrowserActivity;
import com.raltalor.purple.android.app.purple.DrawableIds;
import com.raltalor.purple.android.app.purple.PurpleSettingKeys;
import com.raltalor.purple.android.app.purple.TransitionIds;
import com.raltalor.purple.android.app.purple.ColorIds;
import com.raltalor.purple.android.app.purple.KioskViewIds;
import com.raltalor.purple.android.app.purple.LayoutIds;
import com.raltalor.purple.android.app.purple.kiosk.KioskApplication;
import com.raltalor.purple.android.app.event.UiEvent;
import com.raltalor.purple.android.util.ui.ScreenUtils;
import com.raltalor.purple.android.util.ui.TransitionHelper;
import com.raltalor.purple.android.util.graphics.ColorUtils;
import com.raltalor.purple.android.core.KioskContext;
import com.raltalor.purple.android.core.KioskContextProvider;
import com.raltalor.purple.android.core.KioskEventListener;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.KioskComponent;
import com.raltalor.purple.android.kiosk.purple.KioskComponentModule;
import com.raltalor.purple.android.kiosk.purple.KioskNavActivity;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextHolder;
import com.raltalor.purple.android.kiosk.purple.ga.tracking.event.IssueViewEvent;
import com.raltalor.purple.android.kiosk.purple.model.data.Issue;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskIssuePreviewActivity extends AppCompatActivity implements KioskContextProvider, KioskNavActivity {
    private static final Logger log = LoggerFactory.getLogger(KioskIssuePreviewActivity.class);

    /**
     * Read from the launch extras in onCreate, then passed to the fragment and to the load in
     * onResume.
     */
    private String issueId;
    /**
     * Stays null unless the application is a KioskApplication whose context is a
     * PurpleKioskContext. onResume and onActivityResult use it without a check, so they rely on
     * onCreate having set it.
     */
    private PurpleKioskContext kioskContext;
    private KioskComponent component;

    public static Intent createIntent(final Context context, final Issue issue) {
        return createIntentForIssueId(context, issue.getId());
    }

    /**
     * The extra key must match the one onCreate reads.
     */
    public static Intent createIntentForIssueId(Context context, String issueId) {
        Intent intent = new Intent(context, KioskIssuePreviewActivity.class);
        intent.putExtra("EXTRA_ISSUE_ID", issueId);
        return intent;
    }

    /**
     * Failure callback for the issue load in onResume; it only logs the error with the issue id,
     * so a failed load does not stop the screen.
     */
    private void trackPreviewViewError(Throwable t) throws Exception {
        log.warn("Could not track issue preview view event for {}", issueId, t);
    }

    @Override
    public void openUrl(String url, boolean hideWebStatusBar, boolean hideWebToolbar,
                        boolean hideTitle, boolean hideSharing, boolean hideNavigation, WebFragmentContext webContext) {
        // A null or empty url is ignored. Note the argument order: hideWebStatusBar is passed
        // after hideNavigation, and null fills the second argument.
        if (!TextUtils.isEmpty(url)) {
            startActivity(InAppBrowserActivity.createIntentWithContext(this, url, null, hideWebToolbar, hideTitle, hideSharing, hideNavigation, hideWebStatusBar, webContext));
        }
    }

    @Override
    public void openContent(List<String> contentIds, Bundle args, TransitionType transitionType) {
        // When the application is not a KioskApplication, the request is silently dropped; the
        // same holds in openContentById.
        Application app = getApplication();
        if (app instanceof KioskApplication) {
            KioskApplication kioskApplication = (KioskApplication) app;
            kioskApplication.openContents(this, contentIds, args, transitionType);
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // The attached fragment's class name and the Bundle from T0 go into the result intent, so
        // the receiver can rebuild the fragment from them.
        String targetFragmentClassname = fragment.getClass().getName();
        Bundle targetFragmentArgs = fragment.T0();
        Intent data = new Intent("OPEN_FRAGMENT");
        data.putExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME", targetFragmentClassname);
        data.putExtra("EXTRA_TARGET_FRAGMENT_ARGS", targetFragmentArgs);
        data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Result code 12 with action OPEN_FRAGMENT marks this result for the caller, and C0 is
        // called right after.
        setResult(12, data);
        C0();
    }

    @Override
    public void setViewVisible(boolean b, boolean b1) {
        //Stub
    }

    @Override
    public KioskContext getKioskContext() {
        return kioskContext;
    }

    @Override
    public void onUiEvent(UiEvent uiEvent) {
        // Any UI event reaching the preview throws, so callers must not send them here.
        throw new UnsupportedOperationException("Bookmarks are not supported inside preview");
    }

    @Override
    public KioskComponent getComponent() {
        return component;
    }

    @Override
    public void setToolbarTitle(String s) {
        //Stub
    }

    @Override
    public Toolbar getToolbar() {
        // No toolbar exists here, so callers must handle a null return.
        return null;
    }

    @Override
    public void resetActionBar() {
        //Stub
    }

    @Override
    public void hideActionBar() {
        //Stub
    }

    @Override
    public void openContentById(String contentId, Bundle args, TransitionType transitionType) {
        Application app = getApplication();
        if (app instanceof KioskApplication) {
            KioskApplication kioskApplication = (KioskApplication) app;
            kioskApplication.openContent(this, contentId, args, transitionType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to the kiosk context; this uses kioskContext without a null
        // check.
        kioskContext.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before setContentView, since Android rejects
        // requestFeature once content has been set.
        ScreenUtils.configure(this);

        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        final FragmentManager fragmentManager = u0();

        Application app = getApplication();
        // The component is built and injected before super.onCreate, so getComponent already
        // returns it while super.onCreate restores any saved fragments.
        if (app instanceof KioskApplication) {
            KioskContext kioskContext = ((KioskApplication) app).getKioskContext();
            if (kioskContext instanceof PurpleKioskContext) {
                this.kioskContext = (PurpleKioskContext) kioskContext;
                KioskComponent.Builder b = this.kioskContext.getContextComponent().kioskComponentBuilder();
                b.activity(this);
                b.kioskComponentModule(new KioskComponentModule(this, fragmentManager));
                component = b.build();
                component.inject(this);
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.PREVIEW);

        final Bundle extras = getIntent().getExtras();
        // Intents from createIntentForIssueId always carry extras; an intent with no extras would
        // throw here.
        issueId = extras.getString("EXTRA_ISSUE_ID");

        int primaryColorWithAlpha = ColorUtils.withAlpha(
                androidx.core.content.a.d(this, ColorIds.PRIMARY), 1.0F
        );
        TransitionHelper.applyThemeColor(this, primaryColorWithAlpha);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String baseLabel = getString(PurpleSettingKeys.APP_NAME);
            ActivityManager.TaskDescription taskDescription;
            // From Android P a TaskDescription can take the icon resource id directly; older
            // versions need the decoded Bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                taskDescription = new ActivityManager.TaskDescription(baseLabel, DrawableIds.ICON, primaryColorWithAlpha);
            } else {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), DrawableIds.ICON);
                taskDescription = new ActivityManager.TaskDescription(baseLabel, icon, primaryColorWithAlpha);
            }
            setTaskDescription(taskDescription);
            TransitionInflater transitionInflater = TransitionInflater.from(this);
            window.setSharedElementEnterTransition(transitionInflater.inflateTransition(TransitionIds.SHARED_ENTER));
            window.setSharedElementReturnTransition(transitionInflater.inflateTransition(TransitionIds.SHARED_RETURN));
            window.setEnterTransition(transitionInflater.inflateTransition(TransitionIds.ENTER));
            window.setReturnTransition(transitionInflater.inflateTransition(TransitionIds.RETURN));
            E0();
        }

        // The fragment is added only when i0 returns null for the container id, so a recreated
        // activity whose fragment was restored does not get a second one.
        if (fragmentManager.i0(KioskViewIds.CONTAINER) == null) {
            v t = fragmentManager.m();
            t.b(KioskViewIds.CONTAINER, IssuePreviewFragment.newInstance(issueId));
            t.j();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking is skipped when no event listener is registered. The holder is cast to
        // PurpleKioskContextHolder, so another holder type would throw ClassCastException.
        KioskEventListener eventListener = kioskContext.getEventListener();

        if (eventListener != null) {
            final PurpleKioskContextHolder kioskContextHolder = (PurpleKioskContextHolder) kioskContext.getContextHolder();
            // The two callbacks passed to C report an IssueViewEvent for the loaded issue or log
            // the error. This runs on every resume, so returning to the screen reports the view
            // again.
            kioskContextHolder.loadIssue(issueId).C(
                    issue -> {
                        eventListener.onUiEvent(new IssueViewEvent(issue));
                    },
                    this::trackPreviewViewError
            );
        }
    }

    @Override
    public void openInternalUrl(String openUrl) {
        ExternalLinks.openLink(this, openUrl);
    }

    @Override
    public void openUrlWithOptions(String openUrl, boolean hideWebStatusBar, boolean hideWebToolbar, boolean hideTitle, boolean hideSharing, boolean hideNavigation) {
        ExternalLinks.openLinkWithOptions(this, openUrl, hideWebStatusBar, hideWebToolbar, hideTitle, hideSharing, hideNavigation);
    }

    /**
     * Left empty, like the other stubs here, so these calls from hosted content have no effect in
     * the preview.
     */
    @Override
    public void onFullScreenChanged(boolean fullscreen) {
        //Stub
    }

    @Override
    public void showSystemUi() {
        //Stub
    }

    @Override
    public void enterImmersiveMode() {
        //Stub
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        //Stub
    }
}
