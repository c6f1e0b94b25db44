package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * Specifies the resource type of a resource.
 */
enum class ResourceType(val rawValue: String) {
    ASSET("ASSET"),

    CONTENT_BUNDLE("CONTENT_BUNDLE"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val enumType: EnumType = EnumType("ResourceType", listOf("ASSET", "CONTENT_BUNDLE"))

        fun fromRawValue(rawValue: String): ResourceType = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
