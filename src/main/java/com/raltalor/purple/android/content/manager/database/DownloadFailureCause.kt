package com.raltalor.purple.android.content.manager.database

/**
 * Cause of a failed download or indexing of a content package.
 */
enum class DownloadFailureCause {
    NETWORK,
    INSUFFICIENT_SPACE,
    PAYMENT_REQUIRED,
    NOT_FOUND,
    UNKNOWN
}
