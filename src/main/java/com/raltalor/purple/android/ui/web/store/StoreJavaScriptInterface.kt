/*
 * Exposes store and subscription-code operations to JavaScript running in a WebView. Each
 * JavaScript-facing method takes a callbackId and runs its work in a coroutine started with
 * launchUnit, launchString or launchAny on the inherited scope. Inside that coroutine it parses
 * and checks the JSON request, calls PurchaseManager or SubscriptionCodeManager, and returns a
 * value or throws JavascriptApiException carrying a string code. Manager failures come back as
 * Result errors; they are mapped to JavascriptApiException and rethrown with getOrThrow, so every
 * failure leaves the launched block as an exception. Purchase and subscribe cast the WebView's
 * context to Activity.
 */
package com.raltalor.purple.android.ui.web.store

import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.github.michaelbull.result.getOrThrow
import mu.KLogging
import com.github.michaelbull.result.map
import com.github.michaelbull.result.mapError
import storeapi.IntroductoryPrice
import storeapi.PricesRequest
import storeapi.PricesResponse
import storeapi.ProductInfo
import storeapi.PurchaseRequest
import storeapi.PurchaseResponse
import storeapi.RemoveSubscriptionCodeRequest
import storeapi.SubscribeRequest
import storeapi.SubscriptionCodeRequest
import storeapi.SubscriptionCodesResponse
import storeapi.SubscriptionCodesStatus
import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import consume.ConsumeOptions
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.kiosk.purchases.PurchaseManager
import com.raltalor.purple.android.kiosk.purchases.SubscriptionCodeManager
import com.raltalor.purple.android.kiosk.purple.billing.BillingException
import com.raltalor.purple.android.kiosk.purple.billing.FailureReason
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.JavascriptApiException
import com.raltalor.purple.android.ui.web.gson
import com.raltalor.purple.android.ui.web.parseAs
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.net.UnknownHostException

/**
 * The WebView is supplied when the assisted factory creates an instance, and the other
 * dependencies are injected. dispatcherProvider falls back to DefaultDispatcherProvider when it is
 * not given.
 */
class StoreJavaScriptInterface @AssistedInject constructor(
    @Assisted webView: WebView,
    dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
    private val kioskPurchasesManager: PurchaseManager,
    private val subscriptionCodesManager: SubscriptionCodeManager,
    private val connectivityService: ConnectivityService
) : BaseJavaScriptInterface(webView, dispatcherProvider) {

    /** Maps a BillingException to a WebView-facing JavascriptApiException */
    private fun mapBillingException(e: BillingException): Throwable =
        when (e.failureReason) {
            // These four reasons map directly to codes of the same name, except
            // ITEM_ALREADY_OWNED, which becomes "ALREADY_OWNED".
            FailureReason.UNKNOWN_PRODUCT    -> JavascriptApiException("UNKNOWN_PRODUCT", e.message, e)
            FailureReason.ITEM_ALREADY_OWNED -> JavascriptApiException("ALREADY_OWNED", e.message, e)
            FailureReason.VALIDATION_FAILED  -> JavascriptApiException("VALIDATION_FAILED", e.message, e)
            FailureReason.CANCELLED          -> JavascriptApiException("CANCELLED", e.message, e)

            // All remaining reasons are classified by connectivity at mapping time, and the reason
            // is appended to the message. Offline with a null message gives "Network unavailable
            // (BILLING_UNAVAILABLE)". Online with a null message gives " (UNKNOWN)".
            FailureReason.BILLING_UNAVAILABLE,
            FailureReason.DEVELOPER_ERROR,
            FailureReason.ITEM_NOT_OWNED,
            FailureReason.UNSUPPORTED,
            FailureReason.UNKNOWN,
                -> if (!connectivityService.isConnected()) {
                JavascriptApiException("NETWORK", (e.message ?: "Network unavailable") + " (${e.failureReason})", e)
            } else {
                JavascriptApiException("UNKNOWN", (e.message ?: "") + " (${e.failureReason})", e)
            }
        }

    @JavascriptInterface
    fun addSubscriptionCode(
        callbackId: String,
        json: String?
    ) {
        scope.launchUnit(callbackId) {
            // A null json makes the receiver null before requireValue runs, so a missing body goes
            // through the same check as a body that fails to parse.
            val request = json?.parseAs<SubscriptionCodeRequest>().requireValue()
            // The code is uppercased before the blank check and before the membership tests below.
            // For example, "ab12" is sent and compared as "AB12".
            val code = request.code?.uppercase().requireNotBlank { "${::addSubscriptionCode.name} request is missing 'code'" }
            // A single code goes through the batch API as a one-element set. An
            // UnknownHostException cause becomes NETWORK, and any other error becomes UNKNOWN.
            setOf(code).let { codes ->
                subscriptionCodesManager.addSubscriptionCodes(codes)
            }.mapError { error ->
                when (error.cause) {
                    is UnknownHostException -> JavascriptApiException("NETWORK", error.message, error)
                    else                    -> JavascriptApiException("UNKNOWN", error.message, error)
                }
            }.getOrThrow().apply {
                // Order matters here. A duplicate wins over invalid, and UNKNOWN_CODE is raised
                // only when the code is neither duplicate nor invalid and is still missing from
                // addedCodes.
                when {
                    code in duplicateCodes -> throw JavascriptApiException("DUPLICATE_CODE", "Code already added")
                    code in invalidCodes   -> throw JavascriptApiException("INVALID_CODE", "Code not valid")
                    code !in addedCodes    -> throw JavascriptApiException("UNKNOWN_CODE", "Code could not be added")
                    else                   -> Unit // success
                }
            }
        }
    }

    /**
     * Unlike the single-code variant, these codes are not uppercased or checked for blanks.
     * Repeated entries in the array collapse in toSet.
     */
    @JavascriptInterface
    fun addSubscriptionCodes(
        callbackId: String,
        codes: Array<String>
    ) {
        scope.launchString(callbackId) {
            subscriptionCodesManager.addSubscriptionCodes(codes.toSet())
                .mapError { error ->
                    when (error.cause) {
                        is UnknownHostException -> JavascriptApiException("NETWORK", error.message, error)
                        else                    -> JavascriptApiException("UNKNOWN", error.message, error)
                    }
                }
                .getOrThrow()
                .let { result ->
                    when {
                        // One added code is enough for success, so a partly added batch reports
                        // success = true with no per-code detail. The status is returned as a gson
                        // JSON string.
                        result.addedCodes.isNotEmpty() -> SubscriptionCodesStatus(success = true)
                        else                           -> SubscriptionCodesStatus(success = false, error = "UNKNOWN")
                    }
                }
                .let { gson.toJson(it) }
        }
    }

    @JavascriptInterface
    fun getPrices(
        callbackId: String,
        json: String?
    ) {
        // The ProductInfo list is wrapped in PricesResponse, and launchAny returns it as the
        // result for this callback.
        scope.launchAny(callbackId) {
            val request = json?.parseAs<PricesRequest>().requireValue()
            // productIds must form a non-blank list, otherwise the lambda's message is used for
            // the failure.
            val productIds = request.productIds.requireNonBlankList { "${::getPrices.name} request is missing 'productIds'" }
            // Only the values of the returned map are used. Requested IDs with no entry are simply
            // absent from the response, and the order follows the map's iteration.
            kioskPurchasesManager.queryProductDetails(productIds)
                .values.map { productInfo ->
                    ProductInfo(
                        productId = productInfo.productId,
                        title = productInfo.title,
                        price = productInfo.price ?: 0.0,
                        formattedPrice = productInfo.formattedPrice,
                        introductoryPrice = productInfo.introductoryPrice?.let { introductoryPriceInfo ->
                            IntroductoryPrice(
                                introductoryPriceInfo.formattedPrice,
                                introductoryPriceInfo.price,
                                introductoryPriceInfo.pricePeriod,
                                introductoryPriceInfo.priceCycles
                            )
                        },
                        offerToken = productInfo.offerToken
                    )
                }.let(::PricesResponse)
        }
    }

    @JavascriptInterface
    fun getSubscriptionCodes(callbackId: String) {
        // The stored codes are sorted by code and reduced to their strings, so entries for "B2"
        // and "A1" give ["A1", "B2"].
        scope.launchAny(callbackId) {
            subscriptionCodesManager.getSubscriptionCodes()
                .sortedBy { it.code }
                .map { it.code }
                .let { SubscriptionCodesResponse(it) }
        }
    }

    @JavascriptInterface
    fun purchase(
        callbackId: String,
        json: String?
    ) {
        scope.launchAny(callbackId) {
            // Same request handling as getPrices: a null or unparsable body fails first, then
            // productId must be non-blank.
            val request = json?.parseAs<PurchaseRequest>().requireValue()
            val productId = request.productId.requireNotBlank { "${::purchase.name} request is missing 'productId'" }

            // consumeOptions is optional. When it is present, its contentIds must be a non-blank
            // list or the request fails.
            val consumeOptions = request.consumeOptions?.let {
                val contentIds = it.contentIds.requireNonBlankList { "${::purchase.name} request is missing 'consumeOptions.contentIds'" }
                ConsumeOptions(
                    contentIds = contentIds
                )
            }

            (webView.context as Activity)
                .let { activity ->
                    kioskPurchasesManager.purchase(activity, productId, consumeOptions = consumeOptions)
                }
                .map {
                    // On success only the productId and orderId of the purchase are passed back.
                    // Billing errors go through mapBillingException.
                    PurchaseResponse(
                        productId = it.productId,
                        orderId = it.orderId
                    )
                }
                .mapError { mapBillingException(it) }
                .getOrThrow()
        }
    }

    @JavascriptInterface
    fun removeSubscriptionCode(
        callbackId: String,
        json: String?
    ) {
        // Succeeds with Unit unless the manager fails or reports the code as unknown.
        scope.launchUnit(callbackId) {
            val request = json?.parseAs<RemoveSubscriptionCodeRequest>().requireValue()
            // Uppercased just as in addSubscriptionCode, so a code added in lowercase is removed
            // under the same stored form.
            val code = request.code?.uppercase().requireNotBlank { "${::removeSubscriptionCode.name} request is missing 'code'" }
            setOf(code).let { codes ->
                subscriptionCodesManager.removeSubscriptionCodes(codes)
            }.mapError { error ->
                when (error.cause) {
                    is UnknownHostException -> JavascriptApiException("NETWORK", error.message, error)
                    else                    -> JavascriptApiException("UNKNOWN", error.message, error)
                }
            }.getOrThrow().apply {
                // Only unknownCodes produces an error here, and the exception is thrown with just
                // the code and no message.
                if (code in unknownCodes) {
                    throw JavascriptApiException("UNKNOWN_CODE")
                }
            }
        }
    }

    @JavascriptInterface
    fun removeSubscriptionCodes(
        callbackId: String,
        codes: Array<String>
    ) {
        // The result is a gson JSON string, mirroring addSubscriptionCodes.
        scope.launchString(callbackId) {
            subscriptionCodesManager.removeSubscriptionCodes(codes.toSet())
                .mapError { error ->
                    when (error.cause) {
                        is UnknownHostException -> JavascriptApiException("NETWORK", error.message, error)
                        else                    -> JavascriptApiException("UNKNOWN", error.message, error)
                    }
                }
                .getOrThrow()
                .let { result ->
                    when {
                        // One removed code is enough for success, so a partly removed batch
                        // reports success = true.
                        result.removedCodes.isNotEmpty() -> SubscriptionCodesStatus(success = true)
                        else                             -> SubscriptionCodesStatus(success = false, error = "UNKNOWN")
                    }
                }
                .let { gson.toJson(it) }
        }
    }

    @JavascriptInterface
    fun subscribe(callbackId: String, json: String?) {
        scope.launchAny(callbackId) {
            // The new productId is required, while oldSubscription may be absent for a plain
            // subscription.
            val request = json?.parseAs<SubscribeRequest>().requireValue()
            val productId = request.productId.requireNotBlank { "${::subscribe.name} request is missing 'productId'" }

            // When oldSubscription is present, it needs both its productId and its prorationMode.
            // Missing either throws IllegalArgumentException instead of a JavascriptApiException.
            request.oldSubscription?.apply {
                if (this.productId.isNullOrBlank() || prorationMode == null) {
                    throw IllegalArgumentException("Both oldProductId and prorationMode are required")
                }
            }

            (webView.context as Activity).let { activity ->
                kioskPurchasesManager.changeSubscription(activity, productId, request.oldSubscription?.productId, request.oldSubscription?.prorationMode)
            }.map {
                // changeSubscription may succeed with null. In that case the requested productId
                // is echoed back and orderId is null.
                PurchaseResponse(
                    productId = it?.productId ?: productId,
                    orderId = it?.orderId
                )
            }.mapError { mapBillingException(it) }
                .getOrThrow()
        }
    }

    /**
     * The companion extends KLogging, which gives the class a logger.
     */
    companion object : KLogging()
}
