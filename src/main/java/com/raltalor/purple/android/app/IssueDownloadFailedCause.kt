/*
 * Enumerates the causes that can be reported when an issue download fails.
 */
package com.raltalor.purple.android.app

enum class IssueDownloadFailedCause {
    NETWORK,
    INSUFFICIENT_SPACE,
    PAYMENT_REQUIRED,
    NOT_FOUND,
    UNKNOWN,
}
