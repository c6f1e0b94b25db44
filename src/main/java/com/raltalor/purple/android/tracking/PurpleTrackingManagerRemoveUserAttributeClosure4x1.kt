/*
 * When invoked, builds an error message for a failed attribute removal, naming the key, the
 * service's name and the exception's message; a null message appears as null.
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerRemoveUserAttributeClosure4x1(
    private val key: String,
    private val service: TrackingService,
    private val exception: Exception
) :
    () -> String by(
    lazyMessage@{
        "removeUserAttribute[key=$key][${service.name}] Error during removeUserAttribute: ${exception.message}"
    }
)
