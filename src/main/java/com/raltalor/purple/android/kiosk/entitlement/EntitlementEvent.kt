package com.raltalor.purple.android.kiosk.entitlement

/**
 * A change of the login state of the [EntitlementManager], with the reason for it.
 */
data class EntitlementEvent(
    val loginState: EntitlementManager.LoginState,
    val reason: EntitlementManager.LoginStateChangeReason
)
