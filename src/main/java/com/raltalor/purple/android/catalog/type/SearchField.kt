package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * Acceptable values for field names that can be searched
 */
enum class SearchField(val rawValue: String) {
    CONTENT("CONTENT"),

    CONTENT_DESCRIPTION("CONTENT_DESCRIPTION"),

    CONTENT_NAME("CONTENT_NAME"),

    CUSTOM_TERMS("CUSTOM_TERMS"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val enumType: EnumType = EnumType("SearchField", listOf("CONTENT", "CONTENT_DESCRIPTION", "CONTENT_NAME", "CUSTOM_TERMS"))

        fun fromRawValue(rawValue: String): SearchField = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
