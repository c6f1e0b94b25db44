package com.raltalor.purple.android.kiosk.entitlement

/**
 * The session of a successful login or session restore of the [EntitlementManager].
 */
data class EntitlementResult(
    val username: String?,
    val sessionToken: String?,
    val customerId: String?,
    val entitlements: List<String> = emptyList()
)
