/*
 * Builds the same queued-attribute message as the string variant, with the Boolean value printed
 * as true or false.
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerSetUserAttributeClosure5(private val key: String, private val value: Boolean) :
    () -> String by(lazyMessage@{ "Queueing user attribute because config is not loaded yet: $key -> $value" })
