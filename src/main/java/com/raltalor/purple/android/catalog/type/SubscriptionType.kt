/*
 * Maps the raw strings for subscription types onto constants, and returns UNKNOWN__ for any string
 * it does not list.
 */
package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * Specifies the subscription type.
 */
enum class SubscriptionType(val rawValue: String) {
    AUTORENEWABLE("AUTORENEWABLE"),

    FREE("FREE"),

    NONAUTORENEWABLE("NONAUTORENEWABLE"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Names the three schema values, without UNKNOWN__.
         */
        val enumType: EnumType = EnumType("SubscriptionType", listOf("AUTORENEWABLE", "FREE", "NONAUTORENEWABLE"))

        /**
         * "FREE" gives FREE; "NON_AUTORENEWABLE" matches nothing and gives UNKNOWN__.
         */
        fun fromRawValue(rawValue: String): SubscriptionType = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
