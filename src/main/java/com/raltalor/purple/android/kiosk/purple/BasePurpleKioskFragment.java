/*
 * Abstract base fragment that wires kiosk dependencies and connectivity callbacks. In S1, before
 * the superclass runs, it asks the host's kiosk context for a fragment component builder. It
 * supplies the activity and a FragmentModule, builds the component and hands it to
 * onComponentReady. The same component is returned through getFragmentComponent. In V1 the
 * fragment registers itself with connectivityListener, and in a2 it unregisters. The two network
 * callbacks are no-ops for subclasses to override.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.KioskFragmentFactory;
import com.raltalor.purple.android.app.KioskNavigator;
import com.raltalor.purple.android.app.download.IssueDownloadManager;
import com.raltalor.purple.android.app.menu.AppMenuController;
import com.raltalor.purple.android.base.BaseKioskFragment;
import com.raltalor.purple.android.base.ContentLoader;
import com.raltalor.purple.android.base.ContextServices;
import com.raltalor.purple.android.base.KioskContext;
import com.raltalor.purple.android.base.KioskHost;
import com.raltalor.purple.android.base.issue.IssueLoader;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.core.services.AnalyticsTracker;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

/**
 * Fragment class which should be extended if the Fragment needs kiosk support.
 * <p>
 * When attached to a {@link KioskHost} whose context provides a {@link KioskComponent}, a
 * {@link FragmentComponent} is built and handed to {@link #onComponentReady(FragmentComponent)}.
 */
public abstract class BasePurpleKioskFragment extends BaseKioskFragment implements ComponentProvider,
    ConnectivityListener {

    /**
     * V1 dereferences this, so it must be non-null by then; nothing in this class assigns it.
     */
    protected ConnectivityMonitor connectivityListener;

    protected KioskNavigator kioskNavigator;

    protected IssueLoader issueLoader;

    protected AppMenuController menuController;

    protected AnalyticsTracker analyticsTracker;

    protected ActionUrlManager actionUrlManager;

    protected ContextServices sessionManager;

    protected KioskFragmentFactory fragmentFactory;

    protected ContentLoader contentLoader;

    protected KioskPreferences preferences;

    protected IssueDownloadManager downloadManager;

    protected EntitlementManager entitlementManager;

    /**
     * Stays null if the host context is not a KioskHost or its kiosk context is not a
     * KioskComponentProvider.
     */
    protected FragmentComponent component;

    @Override
    public void S1(final Context context) {
        // The component is built before super.S1, so it exists before the superclass's handling
        // runs.
        initComponent(context);
        super.S1(context);
    }

    protected void initComponent(final Context context) {
        // Either failed check skips building silently: no exception is thrown and onComponentReady
        // is not called.
        if (context instanceof KioskHost) {
            KioskContext kContext = ((KioskHost) context).getKioskContext();
            if (kContext instanceof KioskComponentProvider) {
                FragmentActivity fragmentActivity = O0();
                FragmentComponent.Builder componentBuilder =
                    ((KioskComponentProvider) kContext).getKioskComponent().fragmentComponentBuilder();
                componentBuilder.activity(fragmentActivity);
                componentBuilder.fragmentModule(new FragmentModule(fragmentActivity, U0()));
                component = componentBuilder.build();
                onComponentReady(component);
            }
        }
    }

    protected abstract void onComponentReady(FragmentComponent component);

    @Override
    public void V1(final Bundle savedInstanceState) {
        super.V1(savedInstanceState);

        connectivityListener.addListener(this);
    }

    @Override
    public void a2() {
        // Unregistering first means no connectivity callback reaches the fragment during or after
        // the superclass teardown.
        connectivityListener.removeListener(this);

        super.a2();
    }

    /**
     * Empty defaults, so subclasses override only the connectivity events they care about.
     */
    @Override
    public void onNetworkTypeChanged(final NetworkType networkType) {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public FragmentComponent getFragmentComponent() {
        return component;
    }

}
