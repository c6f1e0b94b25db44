/*
 * Contract for key/value data that outlives the process: getters and setters for strings, booleans
 * and longs, and deletion of a key. Each getter takes the value to fall back on.
 */
package persistence

/**
 * Key/value data that outlives the process.
 */
interface PersistentDataService {
    fun getString(key: String, defaultValue: String?): String?

    fun putString(key: String, value: String?)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun putBoolean(key: String, value: Boolean)

    fun getLong(key: String, defaultValue: Long): Long

    fun putLong(key: String, value: Long)

    fun remove(key: String)
}
