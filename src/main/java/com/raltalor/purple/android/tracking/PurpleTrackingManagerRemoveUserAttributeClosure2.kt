/*
 * Message supplier returning "removeUserAttribute[key=...]" built from the captured key.
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerRemoveUserAttributeClosure2(private val key: String) : () -> String by(
    lazyMessage@{
        "removeUserAttribute[key=$key]"
    })
