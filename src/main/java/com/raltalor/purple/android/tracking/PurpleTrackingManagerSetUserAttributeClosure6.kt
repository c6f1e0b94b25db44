/*
 * Boolean counterpart of the setUserAttribute message; key "k", value true gives
 * "setUserAttribute[key=k, value=true]".
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerSetUserAttributeClosure6(private val key: String, private val value: Boolean) :
    () -> String by(lazyMessage@{ "setUserAttribute[key=$key, value=$value]" })
