/*
 * Message supplier stating that removal of the captured user attribute key is queued until config
 * loads.
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerRemoveUserAttributeClosure(private val key: String) : () -> String by(
    lazyMessage@{
        "Queueing removing user attribute because config is not loaded yet: $key"
    })
