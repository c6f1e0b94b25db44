package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo3.api.EnumType

/**
 * The sort criteria for search results
 * * RELEVANCE: Sort by relevance
 *   * PUB_DATE_DESC: Sort by publication date (Newest first)
 */
enum class SearchResultSortCriteria(val rawValue: String) {
    RELEVANCE("RELEVANCE"),
    PUB_DATE_DESC("PUB_DATE_DESC"),
    /**
     * Auto generated constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__")
    ;

    companion object {
        val type: EnumType = EnumType("SearchResultSortCriteria")

        fun safeValueOf(rawValue: String): SearchResultSortCriteria = values().firstOrNull {
            it.rawValue == rawValue
        }
        ?: UNKNOWN__
    }
}
