package com.raltalor.purple.android.commons.network

/**
 * A request was not made because the device is offline.
 */
class OfflineException(message: String? = "No internet connection available") : NetworkException(message)
