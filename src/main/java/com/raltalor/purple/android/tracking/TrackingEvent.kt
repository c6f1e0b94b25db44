/*
 * Shared shape of a tracked event: a key plus optional string parameters.
 */
package com.raltalor.purple.android.tracking

interface TrackingEvent {
    val eventKey: String
    val optionalParameters: Map<String, String>?
}
