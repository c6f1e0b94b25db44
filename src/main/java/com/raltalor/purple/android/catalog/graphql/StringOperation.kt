/*
 * Enumerates string matching operations: equality, substring, prefix, ordering comparisons and
 * regular expressions.
 */
package com.raltalor.purple.android.catalog.graphql

enum class StringOperation {
    EQUAL,
    CONTAINS,
    STARTS_WITH,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    REGEX,
}
