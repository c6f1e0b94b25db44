/*
 * Declares three content kinds in ordinal order: issue, post and bundle.
 */
package com.raltalor.purple.android.catalog.graphql

enum class ContentType {
    ISSUE,
    POST,
    BUNDLE
}
