/*
 * An IOException subclass whose optional message and cause both default to null.
 */
package com.raltalor.purple.android.content

import java.io.IOException

public class InvalidRequestException(message: String? = null, cause: Throwable? = null) :
    IOException(message, cause)
