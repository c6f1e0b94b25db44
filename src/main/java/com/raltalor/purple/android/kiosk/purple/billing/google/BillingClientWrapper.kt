/*
 * Wraps the Play billing client in suspend functions that return Result values, so callers can
 * connect, read prices, buy, subscribe and restore purchases without handling callbacks. One
 * lazily built client is shared. All of its purchase updates go to a single dispatcher, which
 * acknowledges new purchases and then hands each update to the per-flow listeners registered while
 * a purchase screen is open. Callbacks are bridged with suspendCancellableCoroutine, and
 * connection progress is published through a state flow that connectIfNeeded reads and writes
 * under a mutex. The price, purchase, subscribe and restore paths call connectIfNeeded before
 * touching the client; the public launchBillingFlow and the public getSkuDetails overload do not.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType.INAPP
import com.android.billingclient.api.BillingClient.SkuType.SUBS
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.querySkuDetails
import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.github.michaelbull.result.andThen
import com.github.michaelbull.result.map
import billing.PriceInfo
import com.raltalor.purple.android.kiosk.purple.billing.BillingException
import com.raltalor.purple.android.kiosk.purple.billing.FailureReason
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * Owns one client, one connection state, one mutex and one dispatcher; separate instances share
 * none of them.
 */
class BillingClientWrapper(internal val context: Context) {

    companion object : KLogging()

    /**
     * DISCONNECTED is the start state and the result of disconnect or of a setup that lost the
     * service; UNAVAILABLE makes connectIfNeeded throw until connect or disconnect replaces it, or
     * until the client itself reports ready.
     */
    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        UNAVAILABLE,
    }

    /**
     * Passes on only the [ConnectionState.CONNECTED] states of the given flow.
     */
    class ConnectedStateFlow(
        private val flow: Flow<ConnectionState>,
    ) : Flow<ConnectionState> {

        /**
         * Each collection wraps its own downstream collector, so the upstream flow is collected
         * afresh every time this flow is collected.
         */
        override suspend fun collect(collector: FlowCollector<ConnectionState>) {
            val wrapper = ConnectedStateFilterCollector(collector)
            flow.collect(wrapper)
        }
    }

    class ConnectedStateFilterCollector(
        private val collector: FlowCollector<ConnectionState>,
    ) : FlowCollector<ConnectionState> {

        /**
         * Other states are dropped silently, so a collector sees nothing until CONNECTED arrives;
         * a state flow that already holds CONNECTED delivers it at once.
         */
        override suspend fun emit(value: ConnectionState) {
            if (value == ConnectionState.CONNECTED) {
                collector.emit(value)
            }
        }
    }

    /**
     * Reading this builds the client on first use, since billingClient() goes through the lazy.
     */
    val isReady: Boolean
        get() = billingClient().isReady

    /**
     * The only listener given to the client, so every purchase update passes through it before any
     * per-flow listener sees it.
     */
    internal val purchaseListener = PurchaseUpdateDispatcher()

    /**
     * Built once, on first access; pending purchases are enabled, so the dispatcher can receive
     * purchases that are not yet PURCHASED, which it forwards but does not acknowledge.
     */
    private val billingClientLazy = lazy {
        BillingClient
            .newBuilder(context)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()
    }

    internal fun billingClient(): BillingClient = billingClientLazy.value

    /**
     * Written by connect, disconnect and connectIfNeeded; a state flow keeps only the latest value
     * and skips equal consecutive values.
     */
    val connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    /**
     * Exposes the dispatcher itself, so outside code can add its own listeners to
     * purchases.listeners.
     */
    val purchases = purchaseListener
    val connectedState = ConnectedStateFlow(connectionState)

    /**
     * Starts a connection without the mutex and without checking isReady, then publishes the setup
     * result; cancelling while waiting ends the client's connection. A setup error other than
     * BILLING_UNAVAILABLE is thrown from here, and the state is left unchanged.
     */
    suspend fun connect() {
        logger.debug { "connect" }
        val result = suspendCancellableCoroutine<ConnectionState> { continuation ->
            continuation.invokeOnCancellation {
                logger.debug { "continuation.cancel" }
                billingClient().endConnection()
            }
            logger.debug { "start connecting" }
            billingClient().startConnection(BillingSetupListener(continuation, this))
        }
        connectionState.emit(result)
    }

    /**
     * Ends the connection before reporting DISCONNECTED, so the next connectIfNeeded starts a
     * fresh connection; this also clears UNAVAILABLE.
     */
    suspend fun disconnect() {
        logger.debug { "disconnect" }
        billingClient().endConnection()
        connectionState.emit(ConnectionState.DISCONNECTED)
    }

    /**
     * These function objects go to the logger's lazy-message overload, so their text is built only
     * when that log level is enabled.
     */
    private object ConnectIfNeededLog : () -> Any {
        override fun invoke() = "connectIfNeeded"
    }

    private object GotLockLog : () -> Any {
        override fun invoke() = "connectIfNeeded -> got lock"
    }

    private object IsReadyLog : () -> Any {
        override fun invoke() = "connectIfNeeded -> got lock -> isReady"
    }

    private object StartConnectingLog : () -> Any {
        override fun invoke() = "connectIfNeeded -> got lock -> not ready -> DISCONNECTED -> start connecting"
    }

    /**
     * Inner so it can read connectionState when the message is built; it is created after the
     * assignment, so it reports the state that setup produced.
     */
    private inner class ConnectIfNeededDisconnectedLog : () -> Any {
        override fun invoke() =
            "connectIfNeeded -> got lock -> not ready -> DISCONNECTED -> done connecting: ${connectionState.value}"
    }

    private object WaitForConnectionLog : () -> Any {
        override fun invoke() = "connectIfNeeded -> got lock -> not ready -> CONNECTING -> wait for connection"
    }

    private object RestartConnectionLog : () -> Any {
        override fun invoke() = "connectIfNeeded -> got lock -> not ready -> CONNECTED -> restart connection"
    }

    private inner class ConnectIfNeededReconnectedLog : () -> Any {
        override fun invoke() =
            "connectIfNeeded -> got lock -> not ready -> CONNECTED -> done reconnecting: ${connectionState.value}"
    }

    /**
     * Lets only one connectIfNeeded caller at a time check the state and start a connection;
     * connect and disconnect do not take this lock.
     */
    private val connectionMutex = Mutex()
    /**
     * Starts a connection and suspends until the setup listener resumes with a state or an
     * exception; unlike connect, it registers no cancellation action.
     */
    private suspend fun awaitConnectionState() = suspendCancellableCoroutine<ConnectionState> { cont ->
        billingClient().startConnection(
            BillingSetupListener(
                cont,
                this
            )
        )
    }

    /**
     * Concurrent callers queue on the mutex, so one connects while the rest wait. Example: two
     * callers on a fresh wrapper; the first sets CONNECTING, awaits setup and stores CONNECTED,
     * then the second gets the lock and normally takes the isReady shortcut.
     */
    suspend fun connectIfNeeded() {
        logger.debug(ConnectIfNeededLog)
        connectionMutex.withLock {
            logger.debug(GotLockLog)
            if (billingClient().isReady) {
                logger.debug(IsReadyLog)
                // The client reports ready: force the state to CONNECTED.
                connectionState.value = ConnectionState.CONNECTED
                return@withLock
            }
            // Reached only when the client is not ready, so each state below is what the last
            // recorded attempt left behind.
            when (connectionState.value) {
                ConnectionState.DISCONNECTED -> {
                    logger.debug(StartConnectingLog)
                    // CONNECTING is published before suspending so collectors of connectionState
                    // can see the attempt in progress.
                    connectionState.value = ConnectionState.CONNECTING
                    connectionState.value = awaitConnectionState()
                    logger.debug(ConnectIfNeededDisconnectedLog())
                }
                ConnectionState.CONNECTING -> {
                    logger.debug(WaitForConnectionLog)
                    // Suspends until the first CONNECTED value; other states pass the filter
                    // without ending the wait, and the mutex stays held meanwhile.
                    ConnectedStateFlow(connectionState).first()
                }
                ConnectionState.CONNECTED -> {
                    // Marked as connected, but the client is no longer ready: reconnect.
                    logger.debug(RestartConnectionLog)
                    connectionState.value = ConnectionState.CONNECTING
                    connectionState.value = awaitConnectionState()
                    logger.debug(ConnectIfNeededReconnectedLog())
                }
                ConnectionState.UNAVAILABLE -> {
                    // Every call throws while the state stays UNAVAILABLE.
                    throw BillingException(
                        "Billing unavailable",
                        FailureReason.BILLING_UNAVAILABLE
                    )
                }
            }
        }
    }

    /**
     * Runs a caller-built flow and suspends until the next purchase update reaches the dispatcher;
     * it does not connect first, so the client must already be connected.
     */
    suspend fun launchBillingFlow(
        activity: Activity,
        configuration: BillingFlowParams
    ): Result<Purchase, BillingException> {
        val result = suspendCancellableCoroutine<Result<Purchase, BillingException>> { continuation ->
            val flowParams = configuration
            val purchaseUpdateListener = PurchasesUpdateListener(
                continuation, this, activity, flowParams
            )
            // Registered before the flow is launched, so an update that arrives right after launch
            // still finds the listener.
            purchaseListener.listeners += purchaseUpdateListener
            // On cancellation the handler unregisters the listener, so later updates are no longer
            // delivered to it.
            continuation.invokeOnCancellation(
                PurchasesCancelHandler(purchaseUpdateListener, this, activity, flowParams)
            )
            billingClient().launchBillingFlow(activity, configuration)
        }
        return result
    }

    private class QuerySinglePurchasesLog(
        private val result: Purchase.PurchasesResult,
    ) : () -> Any {
        override fun invoke() = "querySinglePurchases -> ${result.billingResult.debugMessage}"
    }

    /**
     * Returns a map keyed by product id; ids the store does not return are simply absent from it.
     */
    suspend fun getPrices(
        productIds: List<String>,
        @BillingClient.SkuType skuType: String
    ): Result<Map<String, PriceInfo>, BillingException> =
        getPricesForType(productIds, skuType)

    private suspend fun getPricesForType(
        productIds: List<String>,
        @BillingClient.SkuType skuType: String
    ) =
        getSkuDetails(productIds, skuType).map { skuDetailsList ->
            skuDetailsList.associateBy({ it.sku }, {
                // An introductory price is built only when its micros are positive, and zero
                // yields null. Example: 990000 micros gives 0.99.
                val introductoryPrice = if (it.introductoryPriceAmountMicros > 0) {
                    GoogleIntroductoryPriceInfo(
                        formattedPrice = it.introductoryPrice,
                        price = (it.introductoryPriceAmountMicros / 1_000_000.0),
                        pricePeriod = it.introductoryPricePeriod,
                        priceCycles = it.introductoryPriceCycles
                    )
                } else null
                // Micros are divided by one million, so 4990000 becomes 4.99 in the currency named
                // by currencyCode; a trial period with no text becomes null.
                GooglePriceInfo(
                    productId = it.sku,
                    price = (it.priceAmountMicros / 1_000_000.0),
                    currencyCode = it.priceCurrencyCode,
                    formattedPrice = it.price,
                    introductoryPrice = introductoryPrice,
                    trialPeriod = it.freeTrialPeriod.takeIf { str -> str.isNotEmpty() }
                )
            })
        }

    /**
     * Connects first, then runs the query on the IO dispatcher. Any non-OK response becomes Err,
     * and a null list on OK becomes an empty list, which purchase and subscribe report as an
     * unknown product.
     */
    private suspend fun getSkuDetails(
        productIds: List<String>,
        @BillingClient.SkuType skuType: String
    ): Result<List<SkuDetails>, BillingException> {
        connectIfNeeded()
        // The params reach SkuDetailsCoroutine through this reference, which the block reads once
        // when it runs.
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

    /**
     * Works like launchBillingFlow but connects first and builds the flow params from a single
     * SkuDetails; here the cancel handler is installed before the listener is added.
     */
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
            purchaseListener.listeners.add(purchasesUpdateListener)
            billingClient().launchBillingFlow(activity, flowParams)
        }
    }

    /**
     * Looks the product up as a one-time item. If several details come back, only the first is
     * bought; an empty lookup yields UNKNOWN_PRODUCT without opening any purchase screen.
     */
    suspend fun purchase(activity: Activity, productId: String) =
        getSkuDetails(listOf(productId), INAPP)
            .andThen { skuDetailsList ->
                if (skuDetailsList.isNotEmpty()) {
                    val skuDetails = skuDetailsList.first()
                    launchPurchaseFlow(activity, skuDetails)
                        .map { purchase ->
                            purchase.toPurchaseReceipt(PurchaseType.SINGLE_PURCHASE)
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

    /**
     * Success needs both a billing result accepted by isSuccess and a non-null list; anything else
     * logs a warning and becomes Err.
     */
    private suspend fun queryPurchasesOfType(
        @BillingClient.SkuType skuType: String
    ): Result<List<Purchase>, BillingException> =
        withContext(Dispatchers.IO) {
            connectIfNeeded()
            val purchasesResult = billingClient().queryPurchases(skuType)
            val billingResult = purchasesResult.billingResult
            val purchases = purchasesResult.purchasesList
            if (billingResult.isSuccess() && purchases != null) {
                Ok(purchases)
            } else {
                logger.warn(QuerySinglePurchasesLog(purchasesResult))
                Err(billingResult.toBillingException())
            }
        }

    private suspend fun querySinglePurchases() =
        queryPurchasesOfType(INAPP)
            .map { purchases -> purchases.map { it.toPurchaseReceipt(PurchaseType.SINGLE_PURCHASE) } }

    private suspend fun querySubscriptions() =
        queryPurchasesOfType(SUBS)
            .map { purchases -> purchases.map { it.toPurchaseReceipt(PurchaseType.SUBSCRIPTION) } }

    /**
     * Single purchases are queried first, and if that query fails subscriptions are never queried;
     * on success the list holds single purchases followed by subscriptions.
     */
    suspend fun restorePurchases(): Result<List<GooglePurchaseReceipt>, BillingException> =
        querySinglePurchases()
            .andThen { singlePurchases ->
                querySubscriptions()
                    .map { subscriptions -> singlePurchases + subscriptions }
            }

    /**
     * Follows the same path as purchase, but looks the product up as a subscription and types the
     * receipt SUBSCRIPTION.
     */
    suspend fun subscribe(activity: Activity, productId: String) =
        getSkuDetails(listOf(productId), SUBS)
            .andThen { skuDetailsList ->
                if (skuDetailsList.isNotEmpty()) {
                    val skuDetails = skuDetailsList.first()
                    launchPurchaseFlow(activity, skuDetails)
                        .map { purchase ->
                            purchase.toPurchaseReceipt(PurchaseType.SUBSCRIPTION)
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

    /**
     * Raw query with no connectIfNeeded and no mapping, so the caller must check the response code
     * itself.
     */
    suspend fun getSkuDetails(skuDetailsParams: SkuDetailsParams): SkuDetailsResult {
        val params = AtomicReference<SkuDetailsParams?>(skuDetailsParams)
        return withContext(Dispatchers.IO, SkuDetailsCoroutine(this, params))
    }

    /**
     * A named suspend block for withContext; it runs on whatever dispatcher withContext switches
     * to.
     */
    private class SkuDetailsCoroutine(
        private val wrapper: BillingClientWrapper,
        private val params: AtomicReference<SkuDetailsParams?>,
    ) : suspend (CoroutineScope) -> SkuDetailsResult {

        override suspend fun invoke(scope: CoroutineScope): SkuDetailsResult {
            return wrapper.billingClient().querySkuDetails(params.get() as SkuDetailsParams)
        }
    }

    /**
     * Bridges a single startConnection call to a single continuation.
     */
    class BillingSetupListener(
        private val continuation: CancellableContinuation<ConnectionState>,
        private val wrapper: BillingClientWrapper
    ) : BillingClientStateListener {

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            logger.debug { "onBillingSetupFinished[responseCode=${billingResult.responseCode}, debugMessage=${billingResult.debugMessage}]" }
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // The isActive checks keep a second callback, or one arriving after
                    // cancellation, from resuming the continuation again, which would throw.
                    if (continuation.isActive) {
                        continuation.resume(ConnectionState.CONNECTED)
                    }
                }
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                    if (continuation.isActive) {
                        continuation.resume(ConnectionState.UNAVAILABLE)
                    }
                }
                else -> {
                    if (continuation.isActive) {
                        continuation.resumeWithException(billingResult.toBillingException())
                    }
                }
            }
        }

        /**
         * Before setup finishes, this ends the wait with DISCONNECTED. After setup, the
         * continuation has already resumed, so only endConnection runs and connectionState keeps
         * its old value.
         */
        override fun onBillingServiceDisconnected() {
            logger.debug { "onBillingServiceDisconnected" }
            if (continuation.isActive) {
                continuation.resume(ConnectionState.DISCONNECTED)
            }
            wrapper.billingClient().endConnection()
        }
    }

    /**
     * Handles exactly one update for one flow, since it removes itself on the first call.
     */
    class PurchasesUpdateListener(
        private val continuation: CancellableContinuation<Result<Purchase, BillingException>>,
        private val wrapper: BillingClientWrapper,
        activity: Activity,
        billingFlowParams: BillingFlowParams
    ) : PurchasesUpdatedListener {

        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            // It removes itself before resuming, so it never sees a second update. The dispatcher
            // hands each update to every registered listener, so if two flows are open, both
            // resume from the first update.
            wrapper.purchaseListener.listeners.remove(this)
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                continuation.resume(Err(billingResult.toBillingException()))
            } else {
                // An OK response with no purchases still fails, so the caller never gets Ok
                // without a purchase; when several purchases arrive, only the first is returned.
                if (purchases.isNullOrEmpty()) {
                    continuation.resume(Err(BillingException("No purchases returned", FailureReason.UNKNOWN)))
                } else {
                    val purchase: Result<Purchase, BillingException> = purchases.firstOrNull()?.let { purchase ->
                        Ok(purchase)
                    } ?: Err(BillingException("No purchase found", FailureReason.UNKNOWN))
                    continuation.resume(purchase)
                }
            }
        }
    }

    /**
     * Runs on cancellation and only unregisters the listener; it does nothing to the purchase
     * screen.
     */
    private class PurchasesCancelHandler(
        private val listener: PurchasesUpdateListener,
        private val wrapper: BillingClientWrapper,
        activity: Activity,
        billingFlowParams: BillingFlowParams
    ) : (Throwable?) -> Unit {
        override fun invoke(cause: Throwable?) {
            wrapper.purchaseListener.listeners.remove(this.listener)
        }
    }

    /**
     * Acknowledges new purchases and forwards every update to the registered listeners.
     */
    inner class PurchaseUpdateDispatcher : PurchasesUpdatedListener {

        /**
         * Copy-on-write: forEach iterates a snapshot, so listeners can remove themselves during
         * dispatch while coroutines on other threads add new ones.
         */
        val listeners = CopyOnWriteArraySet<PurchasesUpdatedListener>()

        /**
         * Only successful updates are acknowledged, and only for purchases that are PURCHASED and
         * not yet acknowledged, so pending ones are left alone. The update then goes to all
         * listeners whether or not it succeeded, so failures reach waiting flows.
         */
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            if (billingResult.isSuccess()) {
                purchases?.toList().orEmpty()
                    .filter {
                        it.purchaseState == Purchase.PurchaseState.PURCHASED
                    }
                    .filterNot {
                        it.isAcknowledged
                    }
                    .forEach { purchase ->
                        logger.trace { "acknowledgePurchase[${purchase.skus}] info: $purchase" }
                        // The acknowledgement runs asynchronously and its result is only logged;
                        // listeners are notified without waiting for it.
                        billingClient().acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build(),
                            object : AcknowledgePurchaseResponseListener {
                                override fun onAcknowledgePurchaseResponse(result: BillingResult) {
                                    logger.trace {
                                        "acknowledgePurchase[${purchase.skus}] result: ${result.isSuccess()} (${result.debugMessage})"
                                    }
                                }
                            })
                    }
            }
            listeners.forEach {
                it.onPurchasesUpdated(billingResult, purchases)
            }
        }
    }
}
