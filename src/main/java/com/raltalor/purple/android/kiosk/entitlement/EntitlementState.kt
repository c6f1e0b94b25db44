package com.raltalor.purple.android.kiosk.entitlement

/**
 * The login state of the [EntitlementManager] and the entitlements of the logged-in user.
 */
data class EntitlementState(
    val loginState: EntitlementManager.LoginState,
    val entitlements: List<String> = emptyList()
)
