/*
 * Declares three install states, in ordinal order from not installed through incomplete to
 * complete.
 */
package com.raltalor.purple.android.catalog.graphql

enum class CatalogIssueInstallState {
    NOT_INSTALLED,
    INCOMPLETE,
    COMPLETE
}
