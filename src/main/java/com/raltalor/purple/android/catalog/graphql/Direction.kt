/*
 * Declares an enum with exactly two constants, ASC and DESC, and no members.
 */
package com.raltalor.purple.android.catalog.graphql

enum class Direction {
    ASC,
    DESC;
}
