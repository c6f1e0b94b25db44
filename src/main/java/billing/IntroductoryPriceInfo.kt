package billing

/**
 * Introductory price of a subscription: [price] for [priceCycles] periods of [pricePeriod] (ISO 8601).
 */
interface IntroductoryPriceInfo {
    val formattedPrice: String
    val price: Double
    val pricePeriod: String
    val priceCycles: Int
}
