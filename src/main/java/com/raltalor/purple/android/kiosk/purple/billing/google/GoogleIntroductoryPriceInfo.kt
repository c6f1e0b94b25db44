/*
 * Holds an introductory price offer as four read-only values: the display string, the numeric
 * price, the period text and the cycle count. Equality, hashing and toString all use every field.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import billing.IntroductoryPriceInfo

/**
 * Implementation of the [IntroductoryPriceInfo] interface for Google introductory prices.
 */
class GoogleIntroductoryPriceInfo : IntroductoryPriceInfo {
    override val formattedPrice: String

    override val price: Double

    override val pricePeriod: String

    override val priceCycles: Int

    /**
     * This is the only constructor, and it assigns each val exactly once.
     */
    constructor(formattedPrice: String, price: Double, pricePeriod: String, priceCycles: Int) {
        this.formattedPrice = formattedPrice
        this.price = price
        this.pricePeriod = pricePeriod
        this.priceCycles = priceCycles
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GoogleIntroductoryPriceInfo) return false

        if (formattedPrice != other.formattedPrice) return false
        // Using compareTo instead of == makes NaN equal to NaN and 0.0 unequal to -0.0, which
        // matches how Double.hashCode hashes them.
        if (price.compareTo(other.price) != 0) return false
        if (pricePeriod != other.pricePeriod) return false
        if (priceCycles != other.priceCycles) return false

        return true
    }

    override fun hashCode(): Int {
        var result = formattedPrice.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + pricePeriod.hashCode()
        result = 31 * result + priceCycles.hashCode()
        return result
    }

    override fun toString(): String {
        return "GoogleIntroductoryPriceInfo(formattedPrice=$formattedPrice, price=$price, pricePeriod=$pricePeriod, priceCycles=$priceCycles)"
    }
}
