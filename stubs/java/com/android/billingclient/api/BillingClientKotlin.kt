// Stand-in for the two members of Play Billing's billing-ktx:4.0.0 that the app calls (`SkuDetailsResult`,
// `BillingClient.querySkuDetails`): the registries here serve billing-ktx only from 7.1.1 on, which lacks the SkuDetails API.
// Like the real extension, it awaits BillingClient.querySkuDetailsAsync of the real billing library.
package com.android.billingclient.api

import kotlinx.coroutines.CompletableDeferred

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult {
    val deferred = CompletableDeferred<SkuDetailsResult>()
    querySkuDetailsAsync(params) { billingResult, skuDetailsList -> deferred.complete(SkuDetailsResult(billingResult, skuDetailsList)) }
    return deferred.await()
}
