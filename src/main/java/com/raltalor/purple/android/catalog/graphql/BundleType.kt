/*
 * Declares two bundle kinds, issue and dossier, with no extra data.
 */
package com.raltalor.purple.android.catalog.graphql

enum class BundleType {
    ISSUE,
    DOSSIER
}
