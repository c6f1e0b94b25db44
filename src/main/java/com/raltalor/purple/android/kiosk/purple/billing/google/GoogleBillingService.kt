/*
 * Connects the app's purchase interface to Play Billing and tells listeners through one shared
 * event flow when purchases change. Purchases and subscription changes run through finish, which
 * turns a thrown BillingException into an Err, logs the outcome and emits an event on success.
 * update emits only when the restored purchase tokens differ from the last set it saw, or when it
 * is forced. Prices are asked for twice, once per product type, and the two answers are merged.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import android.app.Activity
import android.app.Application
import billing.PriceInfo
import billing.PurchaseReceipt
import com.android.billingclient.api.BillingClient.SkuType.INAPP
import com.android.billingclient.api.BillingClient.SkuType.SUBS
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.SkuDetailsParams
import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.github.michaelbull.result.andThen
import com.github.michaelbull.result.getOrThrow
import com.github.michaelbull.result.map
import com.github.michaelbull.result.onFailure
import com.github.michaelbull.result.onSuccess
import com.github.michaelbull.result.orElse
import com.raltalor.purple.android.kiosk.purchases.PurchaseManager
import com.raltalor.purple.android.kiosk.purple.billing.BillingException
import com.raltalor.purple.android.kiosk.purple.billing.FailureReason
import com.raltalor.purple.android.kiosk.purple.billing.ProrationMode
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType
import consume.ConsumeOptions
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import mu.KLogging

/**
 * The app's [PurchaseManager] on Google Play: prices, purchases and subscriptions through the [BillingClientWrapper],
 * whose client connects to Play Billing's service when a call first needs it.
 */
@Singleton
class GoogleBillingService @Inject constructor(application: Application) : PurchaseManager {

    companion object : KLogging()

    /**
     * There is no replay, so an event emitted while nobody collects is lost; the spare slot lets
     * emit pass one slow collector without waiting.
     */
    private val events = MutableSharedFlow<PurchaseManager.PurchaseEvent>(extraBufferCapacity = 1)

    private val billingClientWrapper = BillingClientWrapper(application)

    /**
     * Starts empty, so the first update that restores any purchase emits an event, while one that
     * restores none emits only when forced.
     */
    private var purchaseTokens = emptySet<String>()

    override fun events(): SharedFlow<PurchaseManager.PurchaseEvent> = events

    /**
     * When an id is found by both queries, the subscription entry wins because it is the right
     * side of plus; an error from either query is thrown.
     */
    override suspend fun queryProductDetails(productIds: List<String>): Map<String, PriceInfo> =
        billingClientWrapper.getPrices(productIds, INAPP).getOrThrow() + billingClientWrapper.getPrices(productIds, SUBS).getOrThrow()

    override suspend fun update(force: Boolean) {
        val tokens = billingClientWrapper.restorePurchases().getOrThrow().map { it.purchaseToken }.toSet()
        // Sets ignore order and repeats, so only added or removed tokens count as a change; a
        // failed restore has already thrown before this point.
        if (force || tokens != purchaseTokens) {
            purchaseTokens = tokens
            events.emit(PurchaseManager.PurchaseEvent)
        }
    }

    override suspend fun purchase(activity: Activity, productId: String, consumeOptions: ConsumeOptions?): Result<PurchaseReceipt, BillingException> =
        finish(productId) {
            // Only an UNKNOWN_PRODUCT failure is retried as a subscription. The receipt is
            // consumed only when consumeOptions is non-null, and a failed consume makes the whole
            // result an Err.
            billingClientWrapper.purchase(activity, productId)
                .orElse { if (it.failureReason == FailureReason.UNKNOWN_PRODUCT) billingClientWrapper.subscribe(activity, productId) else Err(it) }
                .andThen { receipt -> if (consumeOptions != null) consume(receipt) else Ok(receipt) }
        }

    override suspend fun changeSubscription(
        activity: Activity,
        productId: String,
        oldProductId: String?,
        prorationMode: ProrationMode?
    ): Result<PurchaseReceipt, BillingException> = finish(productId) {
        if (oldProductId == null || prorationMode == null) {
            // return@finish leaves only the lambda, so finish still logs and announces this
            // result.
            return@finish billingClientWrapper.subscribe(activity, productId)
        }
        // Only a restored subscription with exactly oldProductId supplies the token to replace;
        // without one, the change fails with ITEM_NOT_OWNED.
        billingClientWrapper.restorePurchases().andThen { receipts ->
            val oldPurchase = receipts.firstOrNull { it.purchaseType == PurchaseType.SUBSCRIPTION && it.productId == oldProductId }
                ?: return@andThen Err(BillingException(oldProductId, FailureReason.ITEM_NOT_OWNED))
            val details = billingClientWrapper.getSkuDetails(SkuDetailsParams.newBuilder().setSkusList(listOf(productId)).setType(SUBS).build())
            // A null or empty list means UNKNOWN_PRODUCT when the query itself succeeded, and
            // otherwise the failed billing result's own exception.
            val skuDetails = details.skuDetailsList?.firstOrNull()
                ?: return@andThen Err(if (details.billingResult.isSuccess()) BillingException(productId, FailureReason.UNKNOWN_PRODUCT) else details.billingResult.toBillingException())
            // The when maps each ProrationMode to Play's constant of the same name; it has no else
            // branch, so a new enum value will not compile until it is mapped here.
            val update = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldSkuPurchaseToken(oldPurchase.purchaseToken)
                .setReplaceSkusProrationMode(
                    when (prorationMode) {
                        ProrationMode.IMMEDIATE_WITH_TIME_PRORATION -> BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION
                        ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE -> BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE
                        ProrationMode.IMMEDIATE_WITHOUT_PRORATION -> BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION
                        ProrationMode.DEFERRED -> BillingFlowParams.ProrationMode.DEFERRED
                        ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE -> BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE
                    }
                )
                .build()
            billingClientWrapper.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setSubscriptionUpdateParams(update).build())
                .map { it.toPurchaseReceipt(PurchaseType.SUBSCRIPTION) }
        }
    }

    /** Runs a purchase through the wrapper; a finished one is announced, a failed one (also a failed connection) answered as such. */
    private suspend fun finish(productId: String, purchase: suspend () -> Result<PurchaseReceipt, BillingException>): Result<PurchaseReceipt, BillingException> =
        try {
            purchase()
        } catch (e: BillingException) {
            // Only BillingException is caught; any other exception leaves finish without logging
            // or an event.
            Err(e)
        }.onSuccess {
            logger.info { "Purchased $productId" }
            // Emitted after every successful purchase regardless of purchaseTokens, which only
            // update changes.
            events.emit(PurchaseManager.PurchaseEvent)
        }.onFailure {
            logger.warn { "Purchase of $productId failed: ${it.message}" }
        }

    /** Consumes the purchase when it unlocks contents at once (the wrapper acknowledges the others, as Play requires). */
    private suspend fun consume(receipt: GooglePurchaseReceipt): Result<PurchaseReceipt, BillingException> {
        // Wraps consumeAsync's callback as a suspension; the token passed back is ignored, and
        // only the BillingResult decides the outcome.
        val result = suspendCancellableCoroutine<BillingResult> { continuation ->
            billingClientWrapper.billingClient().consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(receipt.purchaseToken).build()) { result, _ ->
                continuation.resume(result)
            }
        }
        return if (result.isSuccess()) Ok(receipt) else Err(result.toBillingException())
    }
}
