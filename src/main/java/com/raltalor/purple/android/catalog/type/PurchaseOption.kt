/*
 * Maps the raw strings for purchase options onto constants. Lookup goes only through fromRawValue,
 * which returns UNKNOWN__ for an unrecognized string rather than failing.
 */
package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

enum class PurchaseOption(val rawValue: String) {
    ACCOUNT("ACCOUNT"),

    APP_STORE_PURCHASE("APP_STORE_PURCHASE"),

    APP_STORE_SUBSCRIPTION("APP_STORE_SUBSCRIPTION"),

    ENTITLEMENT("ENTITLEMENT"),

    NETWORK("NETWORK"),

    PUBLICATION_PRODUCT("PUBLICATION_PRODUCT"),

    SUBSCRIPTION_CODE("SUBSCRIPTION_CODE"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Lists the seven schema names in the same order as the constants, without UNKNOWN__.
         */
        val enumType: EnumType = EnumType("PurchaseOption", listOf("ACCOUNT", "APP_STORE_PURCHASE", "APP_STORE_SUBSCRIPTION", "ENTITLEMENT", "NETWORK", "PUBLICATION_PRODUCT", "SUBSCRIPTION_CODE"))

        /**
         * The comparison is exact, so "account" or "NETWORK " with a trailing space returns
         * UNKNOWN__.
         */
        fun fromRawValue(rawValue: String): PurchaseOption = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
