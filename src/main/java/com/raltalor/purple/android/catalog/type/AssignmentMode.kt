package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * How the purchases of this device are assigned to the user's account.
 */
enum class AssignmentMode(val rawValue: String) {
    ASSIGN("ASSIGN"),

    REASSIGN("REASSIGN"),

    UNASSIGNED("UNASSIGNED"),

    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        val enumType: EnumType = EnumType("AssignmentMode", listOf("ASSIGN", "REASSIGN", "UNASSIGNED"))

        fun fromRawValue(rawValue: String): AssignmentMode = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
