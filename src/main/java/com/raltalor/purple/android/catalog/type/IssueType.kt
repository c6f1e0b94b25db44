/*
 * Enum mirroring a GraphQL enum, where each constant carries the exact string the schema uses.
 */
package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

enum class IssueType(val rawValue: String) {
    ARTICLE("ARTICLE"),
    ISSUE("ISSUE"),
    /**
     * Auto generated constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__")
    ;

    companion object {
        val type: EnumType = EnumType("IssueType")

        /**
         * Does a linear scan by rawValue, so unmatched input such as "VIDEO" yields UNKNOWN__
         * instead of throwing.
         */
        fun safeValueOf(rawValue: String): IssueType = values().firstOrNull {
            it.rawValue == rawValue
        }
        ?: UNKNOWN__
    }
}
