/*
 * Reacts to events emitted by the entitlement login view model by logging each one and then acting
 * on the fragment: Close finishes the host activity, Login continues to the kiosk, and Retry calls
 * the fragment's retry handler.
 */
package com.raltalor.purple.android.ui.entitlement

import com.raltalor.purple.android.ui.entitlement.HtmlEntitlementLoginFragmentViewModel.Event.Close
import com.raltalor.purple.android.ui.entitlement.HtmlEntitlementLoginFragmentViewModel.Event.Login
import com.raltalor.purple.android.ui.entitlement.HtmlEntitlementLoginFragmentViewModel.Event.Retry
import kotlinx.coroutines.flow.FlowCollector
import com.raltalor.purple.android.kiosk.exhaustive

internal class EntitlementLoginEventCollector(
    private val fragment: HtmlEntitlementLoginFragment
) : FlowCollector<HtmlEntitlementLoginFragmentViewModel.Event> {

    override suspend fun emit(value: HtmlEntitlementLoginFragmentViewModel.Event) {
        // The event is logged before it is dispatched, so it is still recorded if handling it
        // throws.
        HtmlEntitlementLoginFragment.logger.debug(ViewModelEventMessage(value))
        when (value) {
            Close -> fragment.requireActivity().finish()
            Login -> fragment.continueToKiosk()
            Retry -> with(fragment) { handleRetry() }
        }.exhaustive
    }
}
