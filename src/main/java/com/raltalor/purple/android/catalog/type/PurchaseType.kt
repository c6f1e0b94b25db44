package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * Specifies the purchase type of a product.
 */
enum class PurchaseType(val rawValue: String) {
    SINGLE("SINGLE"),

    SUBSCRIPTION("SUBSCRIPTION"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val enumType: EnumType = EnumType("PurchaseType", listOf("SINGLE", "SUBSCRIPTION"))

        fun fromRawValue(rawValue: String): PurchaseType = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
