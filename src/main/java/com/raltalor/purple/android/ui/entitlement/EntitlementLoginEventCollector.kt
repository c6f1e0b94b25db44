package com.raltalor.purple.android.ui.entitlement

import com.raltalor.purple.android.ui.entitlement.HtmlEntitlementLoginFragmentViewModel.Event.Close
import com.raltalor.purple.android.ui.entitlement.HtmlEntitlementLoginFragmentViewModel.Event.Login
import com.raltalor.purple.android.ui.entitlement.HtmlEntitlementLoginFragmentViewModel.Event.Retry
import kotlinx.coroutines.flow.FlowCollector
import util.exhaustive

internal class EntitlementLoginEventCollector(
    private val fragment: HtmlEntitlementLoginFragment
) : FlowCollector<HtmlEntitlementLoginFragmentViewModel.Event> {

    override suspend fun emit(value: HtmlEntitlementLoginFragmentViewModel.Event) {
        HtmlEntitlementLoginFragment.logger().logEvent(EventAction(value))
        when (value) {
            Close -> fragment.requireActivity().finish()
            Login -> fragment.performLogin()
            Retry -> with(fragment) { handleRetry() }
        }.exhaustive
    }
}
