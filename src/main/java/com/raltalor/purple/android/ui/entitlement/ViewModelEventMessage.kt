package com.raltalor.purple.android.ui.entitlement

import com.raltalor.purple.android.ui.entitlement.HtmlEntitlementLoginFragmentViewModel.Event

// Log message for an event emitted by the view model.
internal class ViewModelEventMessage(private val event: Event) : () -> String {
    override fun invoke() = "ViewModel event: $event"
}
