package com.raltalor.purple.android.kiosk.purple.billing.google

import android.app.Activity
import android.app.Application
import billing.PriceInfo
import billing.PurchaseReceipt
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams.ReplacementMode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.raltalor.purple.android.kiosk.purchases.PurchaseManager
import com.raltalor.purple.android.kiosk.purple.billing.BillingException
import com.raltalor.purple.android.kiosk.purple.billing.FailureReason
import com.raltalor.purple.android.kiosk.purple.billing.ProrationMode
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType
import consume.ConsumeOptions
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import mu.KLogging

/**
 * The app's [PurchaseManager] on Google Play: purchases and product details through Play Billing, whose service the
 * client connects to when a call first needs it.
 */
@Singleton
class GoogleBillingService @Inject constructor(application: Application) : PurchaseManager, PurchasesUpdatedListener {

    companion object : KLogging()

    private val events = MutableSharedFlow<PurchaseManager.PurchaseEvent>(extraBufferCapacity = 1)

    private val purchaseResults = Channel<Pair<BillingResult, List<Purchase>?>>(Channel.CONFLATED)

    private val connectionLock = Mutex()

    private var purchaseTokens = emptySet<String>()

    private val billingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    override fun events(): SharedFlow<PurchaseManager.PurchaseEvent> = events

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        purchaseResults.trySend(billingResult to purchases)
    }

    private suspend fun connect() = connectionLock.withLock {
        if (billingClient.isReady) {
            return@withLock
        }
        val result = suspendCancellableCoroutine { continuation ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (continuation.isActive) continuation.resume(billingResult)
                }

                override fun onBillingServiceDisconnected() {
                    if (continuation.isActive) {
                        continuation.resume(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build())
                    }
                }
            })
        }
        if (!result.isSuccess()) {
            throw result.toBillingException()
        }
    }

    private suspend fun productDetails(productIds: List<String>): List<ProductDetails> {
        connect()
        return listOf(ProductType.INAPP, ProductType.SUBS).flatMap { type ->
            val products = productIds.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build() }
            suspendCancellableCoroutine { continuation ->
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, details ->
                    continuation.resume(if (result.isSuccess()) details else emptyList())
                }
            }
        }
    }

    private suspend fun purchases(type: String): List<Purchase> {
        connect()
        return suspendCancellableCoroutine { continuation ->
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, purchases ->
                continuation.resume(if (result.isSuccess()) purchases else emptyList())
            }
        }
    }

    override suspend fun queryProductDetails(productIds: List<String>): Map<String, PriceInfo> =
        productDetails(productIds).associate { details ->
            val oneTime = details.oneTimePurchaseOfferDetails
            val phase = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()
            val price = oneTime?.priceAmountMicros ?: phase?.priceAmountMicros ?: 0L
            details.productId to GooglePriceInfo(
                details.productId,
                price / 1_000_000.0,
                oneTime?.priceCurrencyCode ?: phase?.priceCurrencyCode.orEmpty(),
                oneTime?.formattedPrice ?: phase?.formattedPrice.orEmpty(),
                null,
                null,
            )
        }

    override suspend fun update(force: Boolean) {
        val tokens = (purchases(ProductType.INAPP) + purchases(ProductType.SUBS)).map { it.purchaseToken }.toSet()
        if (force || tokens != purchaseTokens) {
            purchaseTokens = tokens
            events.emit(PurchaseManager.PurchaseEvent)
        }
    }

    override suspend fun purchase(activity: Activity, productId: String, consumeOptions: ConsumeOptions?): Result<PurchaseReceipt, BillingException> =
        launchPurchase(activity, productId, consumeOptions, null)

    override suspend fun changeSubscription(
        activity: Activity,
        productId: String,
        oldProductId: String?,
        prorationMode: ProrationMode?
    ): Result<PurchaseReceipt, BillingException> {
        if (oldProductId == null || prorationMode == null) {
            return launchPurchase(activity, productId, null, null)
        }
        val oldPurchase = try {
            purchases(ProductType.SUBS).firstOrNull { oldProductId in it.products }
        } catch (e: BillingException) {
            return Err(e)
        } ?: return Err(BillingException(oldProductId, FailureReason.ITEM_NOT_OWNED))
        val update = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            .setOldPurchaseToken(oldPurchase.purchaseToken)
            .setSubscriptionReplacementMode(
                when (prorationMode) {
                    ProrationMode.IMMEDIATE_WITH_TIME_PRORATION -> ReplacementMode.WITH_TIME_PRORATION
                    ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE -> ReplacementMode.CHARGE_PRORATED_PRICE
                    ProrationMode.IMMEDIATE_WITHOUT_PRORATION -> ReplacementMode.WITHOUT_PRORATION
                    ProrationMode.DEFERRED -> ReplacementMode.DEFERRED
                    ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE -> ReplacementMode.CHARGE_FULL_PRICE
                }
            )
            .build()
        return launchPurchase(activity, productId, null, update)
    }

    private suspend fun launchPurchase(
        activity: Activity,
        productId: String,
        consumeOptions: ConsumeOptions?,
        update: BillingFlowParams.SubscriptionUpdateParams?
    ): Result<PurchaseReceipt, BillingException> = try {
        val details = productDetails(listOf(productId)).firstOrNull()
            ?: throw BillingException(productId, FailureReason.UNKNOWN_PRODUCT)
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        details.subscriptionOfferDetails?.firstOrNull()?.let { product.setOfferToken(it.offerToken) }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build()))
        update?.let { params.setSubscriptionUpdateParams(it) }
        val launch = billingClient.launchBillingFlow(activity, params.build())
        if (!launch.isSuccess()) {
            throw launch.toBillingException()
        }
        val (result, purchases) = purchaseResults.receive()
        if (!result.isSuccess()) {
            throw result.toBillingException()
        }
        val purchase = purchases?.firstOrNull { productId in it.products }
            ?: throw BillingException(productId, FailureReason.ITEM_NOT_OWNED)
        val type = if (details.productType == ProductType.SUBS) PurchaseType.SUBSCRIPTION else PurchaseType.SINGLE_PURCHASE
        finish(purchase, consumeOptions != null)
        logger.info { "Purchased $productId" }
        events.emit(PurchaseManager.PurchaseEvent)
        Ok(purchase.toPurchaseReceipt(type))
    } catch (e: BillingException) {
        logger.warn { "Purchase of $productId failed: ${e.message}" }
        Err(e)
    }

    /** Consumes the purchase (when it unlocks contents at once) or acknowledges it, as Play requires. */
    private suspend fun finish(purchase: Purchase, consume: Boolean) {
        val result = suspendCancellableCoroutine { continuation ->
            if (consume) {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result, _ ->
                    continuation.resume(result)
                }
            } else if (!purchase.isAcknowledged) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {
                    continuation.resume(it)
                }
            } else {
                continuation.resume(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
            }
        }
        if (!result.isSuccess()) {
            throw result.toBillingException()
        }
    }
}
