/*
 * Holds one received push as a value: sender, string data map, optional notification and an
 * optional raw object, with hand-written equality, hashing and text form over every field.
 */
package com.raltalor.purple.android.push

/**
 * A received push message.
 */
class PushMessage(val from: String?, val data: Map<String, String>, val notification: Notification?, private val rawMessage: Any? = null) {
    /**
     * Two notifications are equal when title and body match, and two null titles count as equal.
     */
    class Notification(
        /**
         *
         * The notification's title.
         *
         */
        val title: String?,
        /**
         *
         * The notification's body text.
         *
         */
        val body: String
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Notification) return false

            if (title != other.title) return false
            if (body != other.body) return false

            return true
        }

        override fun hashCode(): Int {
            // A null title hashes as 0, which agrees with equals treating null titles as matching.
            var result = title?.hashCode() ?: 0
            result = 31 * result + body.hashCode()
            return result
        }

        override fun toString(): String {
            return "Notification(title=$title, body=$body)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushMessage) return false

        if (from != other.from) return false
        if (data != other.data) return false
        if (notification != other.notification) return false
        // rawMessage is private but still counts, so messages differing only in their raw object
        // are unequal.
        if (rawMessage != other.rawMessage) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same four fields equals compares, so equal messages give equal hashes; a null
        // sender starts the result at 0.
        var result = from?.hashCode() ?: 0
        result = 31 * result + data.hashCode()
        result = 31 * result + (notification?.hashCode() ?: 0)
        result = 31 * result + (rawMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Prints every data value and rawMessage, so logging this shows the whole payload.
        return "PushMessage(from=$from, data=$data, notification=$notification, rawMessage=$rawMessage)"
    }

}
