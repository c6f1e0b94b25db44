package billing

/**
 * Price of a product of the app store.
 */
interface PriceInfo {
    val productId: String
    val price: Double
    val currencyCode: String
    val formattedPrice: String
    val introductoryPrice: IntroductoryPriceInfo?

    /** ISO 8601 period of the free trial, if any. */
    val trialPeriod: String?

    /** Title of the product in the store, if the store tells it. */
    val title: String? get() = null

    /** Token of the subscription offer the price belongs to, if any. */
    val offerToken: String? get() = null
}
