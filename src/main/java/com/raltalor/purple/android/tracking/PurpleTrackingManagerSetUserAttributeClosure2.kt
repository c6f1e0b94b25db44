/*
 * Message supplier formatting "setUserAttribute[key=..., value=...]" from the captured string key
 * and value.
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerSetUserAttributeClosure2(private val key: String, private val value: String) : () -> String by(
    lazyMessage@{
        "setUserAttribute[key=$key, value=$value]"
    })
