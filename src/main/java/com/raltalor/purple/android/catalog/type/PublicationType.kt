package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * Specifies the type of a publication
 */
enum class PublicationType(val rawValue: String) {
    CHANNEL("CHANNEL"),

    KIOSK("KIOSK"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val enumType: EnumType = EnumType("PublicationType", listOf("CHANNEL", "KIOSK"))

        fun fromRawValue(rawValue: String): PublicationType = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
