package storeapi

import com.raltalor.purple.android.kiosk.purple.billing.ProrationMode

/**
 * Request of `getPrices`: the products asked about.
 */
data class PricesRequest(
    val productIds: List<String>?
)

/**
 * Answer of `getPrices`.
 */
data class PricesResponse(
    val products: List<ProductInfo>
)

/**
 * Price of one product handed to the web page.
 */
data class ProductInfo(
    val productId: String,
    val title: String?,
    val price: Double,
    val formattedPrice: String?,
    val introductoryPrice: IntroductoryPrice?,
    val offerToken: String?
)

/**
 * Introductory price of a subscription: [price] for [cycles] periods of [period].
 */
data class IntroductoryPrice(
    val formattedPrice: String?,
    val price: Double,
    val period: String?,
    val cycles: Int
)

/**
 * Request of `purchase`.
 */
data class PurchaseRequest(
    val productId: String?,
    val consumeOptions: ConsumeOptionsRequest?
)

/**
 * The contents a consumed purchase unlocks.
 */
data class ConsumeOptionsRequest(
    val contentIds: List<String>?
)

/**
 * Request of `subscribe`: the product and, when one is replaced, the old subscription.
 */
data class SubscribeRequest(
    val productId: String?,
    val oldSubscription: OldSubscription?
)

/**
 * The subscription a `subscribe` call replaces.
 */
data class OldSubscription(
    val productId: String?,
    val prorationMode: ProrationMode?
)

/**
 * Answer of `purchase` and `subscribe`.
 */
data class PurchaseResponse(
    val productId: String,
    val orderId: String?
)

/**
 * Request of `addSubscriptionCode`.
 */
data class SubscriptionCodeRequest(
    val code: String?
)

/**
 * Request of `removeSubscriptionCode`.
 */
data class RemoveSubscriptionCodeRequest(
    val code: String?
)

/**
 * Answer of `getSubscriptionCodes`.
 */
data class SubscriptionCodesResponse(
    val codes: List<String>
)

/**
 * Answer of `addSubscriptionCodes`/`removeSubscriptionCodes`.
 */
data class SubscriptionCodesStatus(
    val success: Boolean,
    val error: String? = null
)
