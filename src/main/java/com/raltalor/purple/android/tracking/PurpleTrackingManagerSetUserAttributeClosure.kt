/*
 * When invoked, builds a message saying a string attribute is being queued before the config
 * loads, with the key and value inserted as given.
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerSetUserAttributeClosure(private val key: String, private val value: String) : () -> String by(
    lazyMessage@{
        "Queueing user attribute because config is not loaded yet: $key -> $value"
    })
