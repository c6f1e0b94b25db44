/*
 * Maps the string form of a schema enum onto Kotlin constants. A raw string that matches no listed
 * value becomes UNKNOWN__ instead of raising an error.
 */
package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * Specifies the type of a propertyValue.
 */
enum class PropertyValueType(val rawValue: String) {
    BOOLEAN("BOOLEAN"),

    FLOAT("FLOAT"),

    INT("INT"),

    JSON("JSON"),

    STRING("STRING"),

    TIMESTAMP("TIMESTAMP"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Holds only the six schema names, so UNKNOWN__ never appears here.
         */
        val enumType: EnumType = EnumType("PropertyValueType", listOf("BOOLEAN", "FLOAT", "INT", "JSON", "STRING", "TIMESTAMP"))

        /**
         * The match is case-sensitive, so "FLOAT" gives FLOAT and "float" gives UNKNOWN__.
         */
        fun fromRawValue(rawValue: String): PropertyValueType = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
