package com.raltalor.purple.android.kiosk.purchases

import com.github.michaelbull.result.Result
import kotlinx.coroutines.flow.SharedFlow

interface SubscriptionCodeManager {
    /**
     * Flow for subscription code change events
     */
    fun events(): SharedFlow<SubscriptionCodesChanged>

    object SubscriptionCodesChanged {
        override fun toString(): String {
            return "SubscriptionCodesChanged"
        }
    }

    data class AddSubscriptionCodesResult(
            val addedCodes: Set<String> = emptySet(),
            val invalidCodes: Set<String> = emptySet(),
            val duplicateCodes: Set<String> = emptySet()
    )

    data class RemoveSubscriptionCodesResult(val removedCodes: Set<String>, val unknownCodes: Set<String>)

    /**
     * Returns all active subscription codes
     *
     * @return Set of all active subscription codes
     */
    fun getSubscriptionCodes(): Set<SubscriptionCode>

    /**
     * Adds a set of subscription codes
     *
     * @param subscriptionCodes The codes to add
     * @return AddSubscriptionCodesResult if operation was successful, returns exception otherwise
     */
    suspend fun addSubscriptionCodes(subscriptionCodes: Set<String>): Result<AddSubscriptionCodesResult, Throwable>

    /**
     * Removes subscription code
     *
     * @param subscriptionCodes The codes to remove
     * @return RemoveSubscriptionCodesResult if operation was successful, returns exception otherwise
     */
    suspend fun removeSubscriptionCodes(subscriptionCodes: Set<String>): Result<RemoveSubscriptionCodesResult, Throwable>
}
