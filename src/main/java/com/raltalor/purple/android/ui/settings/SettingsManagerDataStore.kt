/*
 * Backs the settings screen's preferences with the app's SettingsStore, passing each string,
 * boolean or int read and write through under the same key; other value types are left to
 * PreferenceDataStore's own handling.
 */
package com.raltalor.purple.android.ui.settings

import androidx.preference.PreferenceDataStore
import com.raltalor.purple.android.config.SettingsStore
import javax.inject.Inject

/**
 * [PreferenceDataStore] of the settings screen's preferences, kept in the app's [SettingsStore].
 */
class SettingsManagerDataStore @Inject constructor(
    private val settingsStore: SettingsStore
) : PreferenceDataStore() {

    override fun getString(key: String, defValue: String?): String? = settingsStore.getString(key, defValue)

    override fun putString(key: String, value: String?) {
        // A null value is not written, so the key keeps its previously stored string.
        if (value != null) {
            settingsStore.putString(key, value)
        }
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean = settingsStore.getBoolean(key, defValue)

    override fun putBoolean(key: String, value: Boolean) {
        settingsStore.putBoolean(key, value)
    }

    override fun getInt(key: String, defValue: Int): Int = settingsStore.getInt(key, defValue)

    override fun putInt(key: String, value: Int) {
        settingsStore.putInt(key, value)
    }
}
