/*
 * Each getter takes a default that it returns in place of a missing value. The Res variants take a
 * resource id in place of a string key.
 */
package com.raltalor.purple.android.config

/**
 * Reads and writes settings and registers listeners for their changes.
 */
interface SettingsStore {

  fun getBoolean(key: String, defaultValue: Boolean): Boolean

  /**
   * Has no default parameter, so a null result is its only way to report no value.
   */
  fun getBooleanOrNull(key: String): Boolean?

  fun getBooleanRes(keyRes: Int, defaultValue: Boolean): Boolean

  fun getInt(key: String, defValue: Int): Int

  fun getIntRes(keyRes: Int, defValue: Int): Int

  /**
   * Here both the default and the result may be null, unlike getStringRes, which is non-null
   * throughout.
   */
  fun getString(key: String, defValue: String?): String?

  fun getStringRes(keyRes: Int, defValue: String): String

  fun putBoolean(key: String, value: Boolean)

  fun putBooleanRes(keyRes: Int, value: Boolean)

  fun putInt(key: String, value: Int)

  fun putString(key: String, value: String)

  fun putStringRes(keyRes: Int, value: String)

  fun registerListener(updateListener: SettingChangeListener)

  interface SettingChangeListener {

    // The key is nullable, so listeners must cope with a change that arrives without a key.
    fun onSettingChanged(key: String?)
  }
}
