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
}
