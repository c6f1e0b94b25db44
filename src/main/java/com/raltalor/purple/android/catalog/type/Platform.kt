package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * The platform a request comes from.
 */
enum class Platform(val rawValue: String) {
    ANDROID("ANDROID"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val enumType: EnumType = EnumType("Platform", listOf("ANDROID"))

        fun fromRawValue(rawValue: String): Platform = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
