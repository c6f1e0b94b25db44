/*
 * Slides a two-element window over login states: the previous pair's second element moves to the
 * first slot, and the new state fills the second.
 */
package com.raltalor.purple.android.kiosk

import com.raltalor.purple.android.entitlement.EntitlementManager

/**
 * Pairs the most recent login state with the newly emitted one.
 */
class DefaultKioskManagerStartListeningForCatalogChangesEntitlementEventsClosure :
    suspend (
        Pair<EntitlementManager.LoginState?, EntitlementManager.LoginState?>,
        EntitlementManager.LoginState
    ) -> Pair<EntitlementManager.LoginState?, EntitlementManager.LoginState?> {
    /**
     * Example: from (null, null), A yields (null, A), and then B yields (A, B); the first slot
     * stays null until two states have arrived.
     */
    override suspend fun invoke(
        states: Pair<EntitlementManager.LoginState?, EntitlementManager.LoginState?>,
        loginState: EntitlementManager.LoginState
    ): Pair<EntitlementManager.LoginState?, EntitlementManager.LoginState?> = states.second to loginState
}
