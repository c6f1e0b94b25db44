/*
 * When invoked, builds an error message for a failed Boolean attribute set, naming the key, the
 * value, the service's name and the exception's message; a null message appears as null.
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerSetUserAttributeClosure8x1(
    private val key: String,
    private val value: Boolean,
    private val service: TrackingService,
    private val exception: Exception
) :
    () -> String by(
    lazyMessage@{
        "setUserAttribute[key=$key, value=$value][${service.name}] Error during setAttribute: ${exception.message}"
    }
)
