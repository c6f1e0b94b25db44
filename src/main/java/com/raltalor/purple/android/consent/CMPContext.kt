/*
 * Bundles the application with settings, key-value, config and locale collaborators into one
 * immutable value, so consent code can take them as a single argument.
 */
package com.raltalor.purple.android.consent

import android.app.Application

import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.config.KeyValueSource
import com.raltalor.purple.android.config.SettingsStore

import locale.LocaleProvider

public data class CMPContext(
    val application: Application,
    val settingsManager: SettingsStore,
    val dynamicConfigManager: KeyValueSource,
    val configurationManager: Config,
    val localeProvider: LocaleProvider
)
