/*
 * Implements SettingsStore on top of SharedPreferences. Each getter and putter reads or writes the
 * preferences directly, and the Res variants first resolve a string resource id into the key. On
 * construction it registers itself as a preference change listener and forwards every changed key
 * to the registered setting listeners. Writes use apply, so they return before the value is
 * persisted.
 */
package source

import android.content.SharedPreferences
import android.content.res.Resources
import com.raltalor.purple.android.config.SettingsStore
import java.util.concurrent.CopyOnWriteArraySet
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's settings, kept in its shared preferences; a setting named by a string resource is stored under that
 * string.
 */
@Singleton
class ConfigSource @Inject constructor(
    private val resources: Resources,
    private val preferences: SharedPreferences
) : SettingsStore, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * A copy-on-write set ignores duplicate registrations. It also lets the change loop iterate
     * over a snapshot while another listener is being added.
     */
    private val listeners = CopyOnWriteArraySet<SettingsStore.SettingChangeListener>()

    init {
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The key is passed to each listener unchanged, including when it is null.
        listeners.forEach { it.onSettingChanged(key) }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    /**
     * contains tells a stored value apart from an absent one, so a missing key yields null rather
     * than the false default.
     */
    override fun getBooleanOrNull(key: String): Boolean? =
        if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    override fun getBooleanRes(keyRes: Int, defaultValue: Boolean): Boolean = getBoolean(resources.getString(keyRes), defaultValue)

    override fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    override fun getIntRes(keyRes: Int, defValue: Int): Int = getInt(resources.getString(keyRes), defValue)

    override fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    /**
     * The elvis fallback turns the nullable getString result into a non-null String: the stored
     * value when there is one, otherwise defValue.
     */
    override fun getStringRes(keyRes: Int, defValue: String): String =
        getString(resources.getString(keyRes), defValue) ?: defValue

    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun putBooleanRes(keyRes: Int, value: Boolean) = putBoolean(resources.getString(keyRes), value)

    override fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun putStringRes(keyRes: Int, value: String) = putString(resources.getString(keyRes), value)

    override fun registerListener(updateListener: SettingsStore.SettingChangeListener) {
        // Adding the same listener twice keeps a single entry, so that listener is notified once
        // per change.
        listeners += updateListener
    }
}
