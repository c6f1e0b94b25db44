package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * A table of contents style.
 */
enum class TocStyle(val rawValue: String) {
    LARGE("LARGE"),

    SMALL("SMALL"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val enumType: EnumType = EnumType("TocStyle", listOf("LARGE", "SMALL"))

        fun fromRawValue(rawValue: String): TocStyle = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
