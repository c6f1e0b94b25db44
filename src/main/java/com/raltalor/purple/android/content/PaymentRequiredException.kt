/*
 * An IOException subclass for payment-required failures that carries an optional cause, defaulting
 * to null.
 */
package com.raltalor.purple.android.content

import java.io.IOException

public class PaymentRequiredException(cause: Throwable? = null) : IOException(cause)
