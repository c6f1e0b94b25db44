/*
 * Maps the raw strings for redirect types onto constants, and any unlisted string falls back to
 * UNKNOWN__.
 */
package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * Specifies the type of a redirect.
 */
enum class RedirectType(val rawValue: String) {
    COLLECTION("COLLECTION"),

    CONTENT("CONTENT"),

    GENERIC("GENERIC"),

    TAXONOMY("TAXONOMY"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Holds the four schema names; UNKNOWN__ is not among them.
         */
        val enumType: EnumType = EnumType("RedirectType", listOf("COLLECTION", "CONTENT", "GENERIC", "TAXONOMY"))

        /**
         * "TAXONOMY" gives TAXONOMY, while an unlisted value gives UNKNOWN__.
         */
        fun fromRawValue(rawValue: String): RedirectType = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
