package com.raltalor.purple.android.kiosk.purple.billing.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType.INAPP
import com.android.billingclient.api.BillingClient.SkuType.SUBS
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.github.michaelbull.result.andThen
import com.github.michaelbull.result.map
import com.raltalor.purple.android.kiosk.purple.billing.BillingException
import com.raltalor.purple.android.kiosk.purple.billing.FailureReason
import com.raltalor.purple.android.kiosk.purple.billing.ProductInfo
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import mu.KLogging

class BillingClientWrapper(internal val context: Context) {

    internal val purchaseListener = PurchaseUpdateDispatcher(this)

    private val billingClientLazy = lazy {
        BillingClient
            .newBuilder(context)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()
    }

    internal fun billingClient(): BillingClient = billingClientLazy.value

    private val connectionMutex = Mutex()
    internal val connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    private suspend fun awaitConnectionState() = suspendCancellableCoroutine<ConnectionState> { cont ->
        billingClient().startConnection(
            BillingSetupListener(
                cont,
                this
            )
        )
    }

    private suspend fun connectIfNeeded() {
        a().c(ConnectIfNeededLog)
        connectionMutex.withLock {
            a().c(GotLockLog)
            if (billingClient().isReady) {
                a().c(IsReadyLog)
                // The client reports ready: force the state to CONNECTED.
                connectionState.value = ConnectionState.CONNECTED
                return@withLock
            }
            when (connectionState.value) {
                ConnectionState.DISCONNECTED -> {
                    a().c(StartConnectingLog)
                    connectionState.value = ConnectionState.CONNECTING
                    connectionState.value = awaitConnectionState()
                    a().c(ConnectIfNeededDisconnectedLog(this))
                }
                ConnectionState.CONNECTING -> {
                    a().c(WaitForConnectionLog)
                    ConnectedStateFlow(connectionState).first()
                }
                ConnectionState.CONNECTED -> {
                    // Marked as connected, but the client is no longer ready: reconnect.
                    a().c(RestartConnectionLog)
                    connectionState.value = ConnectionState.CONNECTING
                    connectionState.value = awaitConnectionState()
                    a().c(ConnectIfNeededReconnectedLog(this))
                }
                ConnectionState.UNAVAILABLE -> {
                    throw BillingException(
                        "Billing unavailable",
                        FailureReason.BILLING_UNAVAILABLE
                    )
                }
            }
        }
    }

    suspend fun getPrices(
        productIds: List<String>,
        @BillingClient.SkuType skuType: String
    ): Result<Map<String, ProductInfo>, BillingException> =
        getPricesForType(productIds, skuType)

    private suspend fun getPricesForType(
        productIds: List<String>,
        @BillingClient.SkuType skuType: String
    ) =
        getSkuDetails(productIds, skuType).map { skuDetailsList ->
            skuDetailsList.associateBy({ it.sku }, {
                val introductoryPrice = if (it.introductoryPriceAmountMicros > 0) {
                    IntroductoryPrice(
                        formattedPrice = it.introductoryPrice,
                        price = (it.introductoryPriceAmountMicros / 1_000_000.0),
                        period = it.introductoryPricePeriod,
                        cycles = it.introductoryPriceCycles
                    )
                } else null
                ProductDetails(
                    sku = it.sku,
                    price = (it.priceAmountMicros / 1_000_000.0),
                    priceCurrencyCode = it.priceCurrencyCode,
                    formattedPrice = it.price,
                    introductoryPrice = introductoryPrice,
                    freeTrialPeriod = it.freeTrialPeriod.takeIf { str -> str.isNotEmpty() }
                )
            })
        }

    private suspend fun getSkuDetails(
        productIds: List<String>,
        @BillingClient.SkuType skuType: String
    ): Result<List<SkuDetails>, BillingException> {
        connectIfNeeded()
        val params = AtomicReference<SkuDetailsParams?>(
            SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(skuType)
                .build()
        )

        val skuDetailsResult = withContext(Dispatchers.IO, SkuDetailsCoroutine(this, params))
        return if (skuDetailsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Err(skuDetailsResult.billingResult.toBillingException())
        } else {
            Ok(skuDetailsResult.skuDetailsList ?: emptyList())
        }
    }

    private suspend fun launchPurchaseFlow(
        activity: Activity,
        skuDetails: SkuDetails
    ): Result<Purchase, BillingException> {
        connectIfNeeded()

        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        return suspendCancellableCoroutine { cont ->
            val purchasesUpdateListener =
                PurchasesUpdateListener(cont, this, activity, flowParams)
            cont.invokeOnCancellation(
                PurchasesCancelHandler(purchasesUpdateListener, this, activity, flowParams)
            )
            purchaseListener.subscribers.add(purchasesUpdateListener)
            billingClient().launchBillingFlow(activity, flowParams)
        }
    }

    suspend fun purchase(activity: Activity, productId: String) =
        getSkuDetails(listOf(productId), INAPP)
            .andThen { skuDetailsList ->
                if (skuDetailsList.isNotEmpty()) {
                    val skuDetails = skuDetailsList.first()
                    launchPurchaseFlow(activity, skuDetails)
                        .map { purchase ->
                            purchase.toBillingPurchase(PurchaseType.SINGLE_PURCHASE)
                        }
                } else {
                    Err(
                        BillingException(
                            "No such product found",
                            FailureReason.UNKNOWN_PRODUCT
                        )
                    )
                }
            }

    private suspend fun queryPurchasesOfType(
        @BillingClient.SkuType skuType: String
    ): Result<List<Purchase>, BillingException> =
        withContext(Dispatchers.IO) {
            connectIfNeeded()
            val purchasesResult = billingClient().queryPurchases(skuType)
            val billingResult = purchasesResult.billingResult
            val purchases = purchasesResult.purchasesList
            if (billingResult.isOk && purchases != null) {
                Ok(purchases)
            } else {
                a().a(QuerySinglePurchasesLog(purchasesResult))
                Err(billingResult.toBillingException())
            }
        }

    private suspend fun querySinglePurchases() =
        queryPurchasesOfType(INAPP)
            .map { purchases -> purchases.map { it.toBillingPurchase(PurchaseType.SINGLE_PURCHASE) } }

    private suspend fun querySubscriptions() =
        queryPurchasesOfType(SUBS)
            .map { purchases -> purchases.map { it.toBillingPurchase(PurchaseType.SUBSCRIPTION) } }

    suspend fun restorePurchases(): Result<List<BillingPurchase>, BillingException> =
        querySinglePurchases()
            .andThen { singlePurchases ->
                querySubscriptions()
                    .map { subscriptions -> singlePurchases + subscriptions }
            }

    suspend fun subscribe(activity: Activity, productId: String) =
        getSkuDetails(listOf(productId), SUBS)
            .andThen { skuDetailsList ->
                if (skuDetailsList.isNotEmpty()) {
                    val skuDetails = skuDetailsList.first()
                    launchPurchaseFlow(activity, skuDetails)
                        .map { purchase ->
                            purchase.toBillingPurchase(PurchaseType.SUBSCRIPTION)
                        }
                } else {
                    Err(
                        BillingException(
                            "No such product found",
                            FailureReason.UNKNOWN_PRODUCT
                        )
                    )
                }
            }

    companion object : KLogging()

    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        UNAVAILABLE
    }
}
