/*
 * Lists five causes that a failed issue download can be tagged with.
 */
package com.raltalor.purple.android.content

public enum class IssueDownloadFailedCause {
    NETWORK,
    INSUFFICIENT_SPACE,
    PAYMENT_REQUIRED,
    NOT_FOUND,
    UNKNOWN
}
