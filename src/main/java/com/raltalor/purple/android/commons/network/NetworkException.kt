package com.raltalor.purple.android.commons.network

import java.io.IOException

/**
 * A request failed because of the network (no connection, timeout, HTTP transport error).
 */
open class NetworkException(message: String? = null, cause: Throwable? = null) : IOException(message, cause)
