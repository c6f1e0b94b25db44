/*
 * Holds one product's price details as read-only constructor properties: the identifier, numeric
 * price, currency, display string, and an optional introductory offer and trial period. Two
 * instances are equal only when all six fields match, and hashCode combines the same six fields.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import billing.IntroductoryPriceInfo
import billing.PriceInfo

/**
 * Implementation of the [PriceInfo] interface for Google price info.
 */
class GooglePriceInfo(
    override val productId: String,
    override val price: Double,
    override val currencyCode: String,
    override val formattedPrice: String,
    override val introductoryPrice: IntroductoryPriceInfo?,
    override val trialPeriod: String?
) : PriceInfo {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GooglePriceInfo) return false

        if (productId != other.productId) return false
        // Same Double rule as in the introductory price: NaN counts as equal to NaN, and -0.0 is
        // unequal to 0.0.
        if (price.compareTo(other.price) != 0) return false
        if (currencyCode != other.currencyCode) return false
        if (formattedPrice != other.formattedPrice) return false
        // Uses the offer's own equals, and two null offers count as equal.
        if (introductoryPrice != other.introductoryPrice) return false
        if (trialPeriod != other.trialPeriod) return false

        return true
    }

    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + currencyCode.hashCode()
        result = 31 * result + formattedPrice.hashCode()
        // Each null optional field adds 0, so instances with null offers or trials still hash in
        // line with equals.
        result = 31 * result + (introductoryPrice?.hashCode() ?: 0)
        result = 31 * result + (trialPeriod?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GooglePriceInfo(productId=$productId, price=$price, currencyCode=$currencyCode, formattedPrice=$formattedPrice, introductoryPrice=$introductoryPrice, trialPeriod=$trialPeriod)"
    }
}
