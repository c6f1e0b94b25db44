/*
 * Maps the raw names of string comparison operators onto constants. An unmatched name yields
 * UNKNOWN__, so callers must handle that case apart from the eight operators.
 */
package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * Available binary string operations.
 */
enum class StringOperation(val rawValue: String) {
    CONTAINS("CONTAINS"),

    EQUAL("EQUAL"),

    GREATER_THAN("GREATER_THAN"),

    GREATER_THAN_OR_EQUAL("GREATER_THAN_OR_EQUAL"),

    LESS_THAN("LESS_THAN"),

    LESS_THAN_OR_EQUAL("LESS_THAN_OR_EQUAL"),

    REGEX("REGEX"),

    STARTS_WITH("STARTS_WITH"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Lists the eight operator names in declared order and leaves out UNKNOWN__.
         */
        val enumType: EnumType = EnumType("StringOperation", listOf("CONTAINS", "EQUAL", "GREATER_THAN", "GREATER_THAN_OR_EQUAL", "LESS_THAN", "LESS_THAN_OR_EQUAL", "REGEX", "STARTS_WITH"))

        /**
         * Linear, case-sensitive search: "STARTS_WITH" gives STARTS_WITH and "startsWith" gives
         * UNKNOWN__.
         */
        fun fromRawValue(rawValue: String): StringOperation = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
