/*
 * An IOException signalling refused access, optionally wrapping an underlying cause.
 */
package com.raltalor.purple.android.content

import java.io.IOException

public class ForbiddenException(cause: Throwable? = null) : IOException(cause)
