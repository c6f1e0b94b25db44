/*
 * An IOException subclass for download failures that carries an optional cause, defaulting to
 * null.
 */
package com.raltalor.purple.android.content

import java.io.IOException

public class DownloadException(cause: Throwable? = null) : IOException(cause)
