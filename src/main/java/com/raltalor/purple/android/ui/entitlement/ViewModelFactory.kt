/*
 * Builds the login screen's view model from either the navigation arguments or a bare mode. Both
 * paths end in the mode-only `create`, which adds the login URL read from the app's string
 * resources and the injected entitlement manager.
 */
package com.raltalor.purple.android.ui.entitlement

import android.app.Application
import com.raltalor.purple.android.R
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.entitlement.LoginMode
import javax.inject.Inject

/**
 * Creates the [HtmlEntitlementLoginFragmentViewModel] for the login mode of the screen.
 */
class ViewModelFactory @Inject constructor(
    private val application: Application,
    private val entitlementManager: EntitlementManager
) {
    fun create(navArgs: HtmlEntitlementLoginFragmentArgs): HtmlEntitlementLoginFragmentViewModel =
        create(mode = navArgs.mode)

    /**
     * The URL is read from resources on each call, so each view model gets the value for the
     * current configuration.
     */
    fun create(mode: LoginMode): HtmlEntitlementLoginFragmentViewModel =
        HtmlEntitlementLoginFragmentViewModel(
            mode,
            application.getString(R.string.uix_entitlement_login_url),
            entitlementManager
        )
}
