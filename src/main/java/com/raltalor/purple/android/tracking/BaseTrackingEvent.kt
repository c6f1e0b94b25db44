/*
 * Base for tracking events keyed by a string, collecting optional string parameters whose order
 * and contents decide equality, hashing and text output.
 */
package com.raltalor.purple.android.tracking

abstract class BaseTrackingEvent(
    override val eventKey: String
) : TrackingEvent {
    override val optionalParameters: MutableMap<String, String> = LinkedHashMap()

    /**
     * Re-adding an existing key replaces its value but keeps its original position.
     */
    fun addParameter(key: String, value: String) {
        optionalParameters[key] = value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps two different subclasses unequal even when their key and
        // parameters match.
        if (javaClass != other?.javaClass) return false

        other as BaseTrackingEvent

        if (eventKey != other.eventKey) return false
        if (optionalParameters != other.optionalParameters) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventKey.hashCode()
        result = 31 * result + optionalParameters.hashCode()
        return result
    }

    override fun toString(): String {
        return "${javaClass.simpleName}{eventKey='$eventKey', optionalParameters=$optionalParameters}"
    }
}
