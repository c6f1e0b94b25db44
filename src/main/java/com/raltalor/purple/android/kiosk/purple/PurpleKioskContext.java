/*
 * Wires the Purple kiosk into the app. In onCreate it builds a Dagger component that fills the
 * service fields, registers itself as a menu filter and as content-access callbacks, and sets up
 * WorkManager with the catalog worker factory. initialize runs the base initialization and the
 * entitlement setup side by side, and reports success only after both have finished. Opening
 * content, showing fragments and access-denied dialogs all go through the current activity from
 * activityProvider. Entitlement events can bring up a login fragment, and the getters expose the
 * fields that the component filled.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.common.collect.Lists;
import com.raltalor.purple.android.api.ApiService;
import com.raltalor.purple.android.app.AppContextCallbacks;
import com.raltalor.purple.android.app.BrowserCallbacks;
import com.raltalor.purple.android.app.ContentAccessController;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.menu.AppMenuController;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.purple.AppResourceIds;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.access.IssueAccess;
import com.raltalor.purple.android.app.purple.kiosk.catalog.CatalogWorkerFactory;
import com.raltalor.purple.android.base.BaseKioskFragment;
import com.raltalor.purple.android.base.ContentLoader;
import com.raltalor.purple.android.base.ContextServices;
import com.raltalor.purple.android.base.KioskContext;
import com.raltalor.purple.android.base.KioskHost;
import com.raltalor.purple.android.base.KioskTracker;
import com.raltalor.purple.android.base.cache.ContentCache;
import com.raltalor.purple.android.base.issue.IssueLoader;
import com.raltalor.purple.android.base.issue.IssueStore;
import com.raltalor.purple.android.catalog.db.KioskDatabase;
import com.raltalor.purple.android.catalog.graphql.CatalogGraphQlClient;
import com.raltalor.purple.android.commons.network.NetworkMonitor;
import com.raltalor.purple.android.core.menu.MenuPatterns;
import com.raltalor.purple.android.core.services.AnalyticsTracker;
import com.raltalor.purple.android.core.services.ConfigManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementEvent;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.billing.BillingManager;
import com.raltalor.purple.android.kiosk.purple.model.DownloadedIssue;
import com.raltalor.purple.android.kiosk.purple.model.KioskIssue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kiosk context of the purple kiosk. Its dependencies are injected through the
 * {@link KioskComponent} created in {@link #createKioskComponent()}.
 */
public class PurpleKioskContext extends KioskContext implements AppMenuController.AppMenuFilter, AppContextCallbacks,
    KioskComponentProvider {

    private static final Logger LOG = LoggerFactory.getLogger(PurpleKioskContext.class);

    /**
     * Filled by the first getLicenses call and reused by every later call.
     */
    private Collection<i.a.b.e.a> labelStrings;

    /**
     * None of the fields below is assigned in this class's own code. The getters return what
     * kioskComponent.inject(this) set in createKioskComponent, so calls made before onCreate see
     * null.
     */
    DownloadableIssueService issueRepository;

    NetworkMonitor networkMonitor;

    IssueLoader issueLoader;

    IssueStore issueStore;

    ContentLoader kioskNavigator;

    ActivityProvider activityProvider;

    Provider<ApiService> apiProvider;

    ContextServices sessionManager;

    Provider<KioskDatabase> databaseProvider;

    Provider<CatalogGraphQlClient> catalogProvider;

    CatalogWorkerFactory workerFactory;

    BillingManager billingManager;

    EntitlementManager entitlements;

    KioskLifecycle kioskLifecycle;

    ConfigManager configManager;

    KioskTracker kioskTracker;

    AnalyticsTracker mActivityNavigator;

    KioskPreferences preferences;

    Provider<ContentCache> cacheProvider;

    LoginFragmentFactory loginFragmentFactory;

    /**
     * Protected so that subclasses can reach the component after createKioskComponent has built
     * it.
     */
    protected KioskComponent kioskComponent;

    public PurpleKioskContext(final Application application) {
        super(application);
    }

    @Override
    public String getName() {
        return "PurpleKiosk";
    }

    @Override
    public Class<? extends BaseKioskFragment> getKioskFragmentClass() {
        return PurpleKioskFragment.class;
    }

    @Override
    public ContentLoader getContentLoader() {
        return kioskNavigator;
    }

    @Override
    public IssueLoader getIssueLoader() {
        return issueLoader;
    }

    @Override
    public ContentCache getContentCache() {
        // The cache is resolved through its provider on every call instead of being kept in a
        // field.
        return cacheProvider.get();
    }

    @Override
    public Collection<i.a.b.e.a> getLicenses() {
        // The license resources are read in the order app, kiosk, library only while the cache is
        // null, and the result is stored for later calls.
        if (labelStrings == null) {
            Resources res = application.getResources();
            labelStrings = Lists.g(com.google.common.collect.z.c(loadLicenses(res, AppResourceIds.APP_LICENSES),
                loadLicenses(res, AppResourceIds.KIOSK_LICENSES), loadLicenses(res, AppResourceIds.LIBRARY_LICENSES)));
        }
        // Callers get an unmodifiable view, so they cannot change the cached collection.
        return Collections.unmodifiableCollection(labelStrings);
    }

    protected void createKioskComponent() {
        // The builder receives both the application and this context before build. inject(this)
        // then fills the fields that the getters and onCreate rely on.
        KioskComponent.Builder KioskComponentBuilder = DaggerKioskComponent.builder();
        KioskComponentBuilder.application(application);
        KioskComponentBuilder.kioskContext(this);
        kioskComponent = KioskComponentBuilder.build();
        kioskComponent.inject(this);
    }

    @Override
    public IssueStore getIssueStore() {
        return issueStore;
    }

    @Override
    public Map<String, String> getInfoLabels() {
        HashMap<String, String> labels = new HashMap<>();
        // The single entry maps "Kiosk" to the issue id string followed by the base URL string in
        // parentheses.
        labels.put("Kiosk", String.format("%s (%s)", application.getString(R.string.kiosk_issue_id),
            application.getString(R.string.kiosk_base_url)));
        return labels;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This must come right after super.onCreate, because workerFactory, which
        // WorkManager.initialize uses below, stays null until the component has injected it.
        createKioskComponent();

        AppMenuController menuController = menuControllerProvider.get();
        if (menuController != null) {
            menuController.addFilter(this);
        }

        // Both controller lookups may yield null, and in that case registration is simply skipped.
        ContentAccessController contentAccessController = contentAccessControllerProvider.get();
        if (contentAccessController != null) {
            contentAccessController.setCallbacks(this);
        }

        // initialize the work manager with the catalog worker factory
        WorkManager.initialize(application,
            new Configuration.Builder()
                .setWorkerFactory(workerFactory)
                .build());
    }

    @Override
    public void initialize(KioskContext.InitCallback callback) {
        // completed marks the end of the base initialization, and initDone marks the end of the
        // entitlement setup. Each success path sets its own flag and then checks the other, so
        // only the second one to finish calls onSuccess. For example, if base init ends first,
        // only completed is true and nothing happens. When the entitlement setup ends later, both
        // flags are true and onSuccess fires. Errors from either side go straight to onError.
        final AtomicBoolean completed = new AtomicBoolean();
        final AtomicBoolean initDone = new AtomicBoolean();
        super.initialize(new KioskContext.InitCallback() {

            @Override
            public void onSuccess() {
                completed.set(true);
                if (initDone.get()) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
        // initEntitlements is wrapped in a Completable. A failure is logged, wrapped in a new
        // Exception and handed to the caller's callback.
        Completable.fromAction(this::initEntitlements)
            .F(io.reactivex.n0.a.c())
            .x(AndroidSchedulers.mainThread())
            .subscribe(() -> {
                initDone.set(true);
                if (completed.get()) {
                    callback.onSuccess();
                }
            }, e -> {
                LOG.warn("Error during onCreate: {}", e.getMessage(), e);
                callback.onError(new Exception(e));
            });
    }

    @Override
    public boolean openContent(String contentId, Bundle extras, TransitionType transitionType) {
        // Only an activity that implements BrowserCallbacks can open content. A null or other
        // activity fails the instanceof check, so nothing is tracked and the method returns false.
        Activity activity = activityProvider.getCurrentActivity();
        if (activity instanceof BrowserCallbacks) {
            kioskTracker.trackContentOpened(contentId);
            ((BrowserCallbacks) activity).openContent(contentId, extras, transitionType);
            return true;
        }
        LOG.warn("Tried to open content with mActivity not instance of PurpleActivity");
        return false;
    }

    @Override
    public boolean openContents(List<String> contentIds, Bundle extras, TransitionType transitionType) {
        Activity activity = activityProvider.getCurrentActivity();
        if (activity instanceof BrowserCallbacks) {
            // Every id is tracked on its own before the whole list is handed over in one call. An
            // empty list tracks nothing, but it is still delegated and the method returns true.
            for (String id : contentIds) {
                kioskTracker.trackContentOpened(id);
            }
            ((BrowserCallbacks) activity).openContents(contentIds, extras, transitionType);
            return true;
        }
        LOG.warn("Tried to open content with mActivity not instance of PurpleActivity");
        return false;
    }

    @Override
    public boolean isFiltered(final AppMenuEntry appMenuEntry) {
        String menuItem = appMenuEntry.getUrl();
        if (MenuPatterns.SUBSCRIPTIONS_PATTERN.matcher(menuItem).matches()) {
            return !preferences.hasSubscriptions() && !preferences.isPreviewMode();
        } else if (MenuPatterns.LOGOUT_PATTERN.matcher(menuItem).matches()) {
            return !preferences.isLoggedIn() && !preferences.isPreviewMode();
        }
        return false;
    }


    @Override
    public Provider<ApiService> getApiServiceProvider() {
        return apiProvider;
    }

    public Provider<CatalogGraphQlClient> getCatalogProvider() {
        return catalogProvider;
    }

    @Override
    public KioskTracker getKioskTracker() {
        return kioskTracker;
    }

    @Override
    public ContextServices getContextServices() {
        return sessionManager;
    }

    @Override
    public KioskComponent getKioskComponent() {
        return kioskComponent;
    }

    @Override
    public DownloadableIssueService getIssueService() {
        return issueRepository;
    }

    @Override
    public EntitlementManager getEntitlementManager() {
        return entitlements;
    }

    public KioskPreferences getPreferences(){
        return preferences;
    }

    public LoginFragmentFactory getLoginFragmentFactory(){
        return loginFragmentFactory;
    }

    @Override
    public io.reactivex.z<Boolean> checkAccess(String issueId) {
        return issueRepository.getIssue(issueId)
            .H(issueRepository.getIssues(Collections.singletonList(issueId))
                .y(list -> list).firstElement())
            .v(d -> checkIssueAccess(d))
            .M(false)
            .M(io.reactivex.n0.a.c())
            .D(AndroidSchedulers.mainThread());
    }

    @Override
    public void showAccessDenied(String issueId) {
        // The issue is looked up by id, and showAccessDeniedDialog decides what to show. Lookup or
        // display failures are only logged together with the id.
        issueRepository.getIssue(issueId)
            .F(io.reactivex.n0.a.c())
            .w(AndroidSchedulers.mainThread())
            .C(d -> showAccessDeniedDialog(issueId, d),
                e -> LOG.warn("Could not show access denied dialog for {}", issueId, e));
    }

    private void showAccessDeniedDialog(final String issueId, final DownloadedIssue downloadedIssue) throws Exception {
        if (downloadedIssue instanceof KioskIssue) {
            KioskIssue kioskIssue = (KioskIssue) downloadedIssue;
            // The last argument is true only outside preview mode, when the issue is an Issue and
            // IssueAccess says it can be bought. The middle argument is always false.
            showFragment(IssueDialogs.newInstance(kioskIssue, false, !preferences.isPreviewMode()
                && kioskIssue instanceof Issue
                && IssueAccess.isPurchasable((Issue) kioskIssue, preferences)));
        } else {
            LOG.warn("Could not show access denied dialog for unknown issue with id: {}", issueId);
        }
    }

    /**
     * Any found issue that is not a KioskIssue counts as accessible. Kiosk issues are decided by
     * issueLoader.isAccessible.
     */
    private Boolean checkIssueAccess(final DownloadedIssue downloadedIssue) throws Exception {
        if (downloadedIssue instanceof KioskIssue) {
            return issueLoader.isAccessible((KioskIssue) downloadedIssue);
        } else {
            return true;
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
        // A KioskHost activity shows the fragment itself. Any other activity starts
        // hostActivityClass instead, and a null activity only logs.
        Activity activity = activityProvider.getCurrentActivity();
        if (activity instanceof KioskHost) {
            ((KioskHost) activity).showFragment(fragment);
        } else if (activity != null) {
            // An intent cannot carry the fragment instance, so only its class name and a Bundle
            // are passed. Whatever reads these extras must rebuild the fragment from them.
            final String targetFragmentClassName = fragment.getClass().getName();
            final Bundle targetFragmentArgs = fragment.T0();
            Intent loginIntent = new Intent(activity, hostActivityClass);
            loginIntent.putExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME", targetFragmentClassName);
            loginIntent.putExtra("EXTRA_TARGET_FRAGMENT_ARGS", targetFragmentArgs);
            // Together, CLEAR_TOP and SINGLE_TOP bring an existing host activity instance to the
            // front and hand it the intent, instead of stacking a new instance on top.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(loginIntent);
        } else {
            LOG.warn("No Activity context available to open fragment: {}", fragment);
        }
    }

    private void onEntitlementStatusChanged(EntitlementEvent ee) throws Exception {
        LOG.debug("Entitlement Status changed: {}", ee);
        // Events with reason NONE stand for the initial login state and never open a login screen.
        if (ee.getReason() == EntitlementManager.LoginStateChangeReason.NONE) {
            LOG.debug("Ignore initial login state change");
            return;
        }
        EntitlementManager.LoginState loginState = ee.getLoginState();
        EntitlementManager.LoginStateChangeReason reason = ee.getReason();
        boolean loginRequired = loginState == EntitlementManager.LoginState.LOGGED_OUT;
        boolean reloginRequired = loginState == EntitlementManager.LoginState.LOGGED_IN_INVALID_CREDENTIALS;
        boolean loginIsActivated = preferences.isLoginActivated();
        boolean reloginIsActivated = preferences.isReloginActivated();
        boolean sessionIdLoaded = preferences.isSessionIdLoaded();
        // A full login is required only when both the login and the relogin preferences are
        // activated.
        boolean requiresFullLogin = loginIsActivated && reloginIsActivated;
        boolean isAutomaticLoginStateChange = reason == EntitlementManager.LoginStateChangeReason.AUTOMATIC;

        // For example, a LOGGED_OUT state with both preferences activated and no session id loaded
        // opens APP_START_LOGIN. A LOGGED_IN_INVALID_CREDENTIALS state caused by an AUTOMATIC
        // change opens RELOGIN when the first condition fails. LOGGED_OUT without a full login
        // requirement opens nothing.
        if ((loginRequired || reloginRequired) && requiresFullLogin && !sessionIdLoaded) {
            showFragment(loginFragmentFactory.create(LoginMode.APP_START_LOGIN));
        } else if (reloginRequired && isAutomaticLoginStateChange) {
            showFragment(loginFragmentFactory.create(LoginMode.RELOGIN));
        }
    }

    private void initEntitlements() throws Exception {
        // The configuration manager gets the app configuration before the navigator and the
        // session services start. Event handling is moved to the main thread because showFragment
        // may start an activity.
        configManager.init(appConfigProvider.get().getConfiguration());
        kioskNavigator.init();
        entitlements.observeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ee -> onEntitlementStatusChanged(ee));
        sessionManager.init();
    }

}
