/*
 * Implements the persistent data contract on a single SharedPreferences instance by forwarding
 * each call. Every write opens its own editor and commits it with apply. That updates the
 * in-memory values at once and writes to disk in the background, so a read right after a write
 * sees the new value.
 */
package persistence

import android.content.SharedPreferences

/**
 * [PersistentDataService] in the app's [SharedPreferences].
 */
class SharedPreferencesDataService(private val sharedPreferences: SharedPreferences) : PersistentDataService {

    override fun getString(key: String, defaultValue: String?): String? = sharedPreferences.getString(key, defaultValue)

    /**
     * In SharedPreferences, putting a null string removes the key.
     */
    override fun putString(key: String, value: String?) = sharedPreferences.edit().putString(key, value).apply()

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = sharedPreferences.getBoolean(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    override fun getLong(key: String, defaultValue: Long): Long = sharedPreferences.getLong(key, defaultValue)

    override fun putLong(key: String, value: Long) = sharedPreferences.edit().putLong(key, value).apply()

    override fun remove(key: String) = sharedPreferences.edit().remove(key).apply()
}
