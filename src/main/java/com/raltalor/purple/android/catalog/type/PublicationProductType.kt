/*
 * Maps the raw strings for publication product types onto constants, with UNKNOWN__ as the result
 * for any string it does not list.
 */
package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * Specifies the type of a publication product.
 */
enum class PublicationProductType(val rawValue: String) {
    CONTENTS_COMPLETION("CONTENTS_COMPLETION"),

    REPEATABLE_CONTENT_PURCHASE("REPEATABLE_CONTENT_PURCHASE"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Names the two schema values, without UNKNOWN__.
         */
        val enumType: EnumType = EnumType("PublicationProductType", listOf("CONTENTS_COMPLETION", "REPEATABLE_CONTENT_PURCHASE"))

        /**
         * Scans values() in declared order and returns the first exact match, so
         * "CONTENTS_COMPLETION" gives CONTENTS_COMPLETION.
         */
        fun fromRawValue(rawValue: String): PublicationProductType = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
