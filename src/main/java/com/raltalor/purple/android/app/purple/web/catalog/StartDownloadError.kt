package com.raltalor.purple.android.app.purple.web.catalog

/**
 * Wraps possible errors that occur while starting a download.
 */
enum class StartDownloadError {

    /**
     * NETWORK No valid network connection for download.
     */
    NETWORK,

    /**
     * INSUFFICIENT_SPACE There is not enough disk space to start the download.
     */
    INSUFFICIENT_SPACE,

    /**
     * PAYMENT_REQUIRED The download requires a purchase/subscription.
     */
    PAYMENT_REQUIRED,

    /**
     * NOT_FOUND The issue could not be found.
     */
    NOT_FOUND,

    /**
    * UNKNOWN An unknown exception has occurred.
    */
    UNKNOWN
}
