/*
 * Provides a switch preference that reads and writes its value through an injected settings data
 * store instead of the default shared preferences. Construction first finds the hosting activity
 * and injects dependencies through that activity's component, then installs the data store. The
 * order matters because the lateinit field is unset until injection runs. Inflating this
 * preference in an activity without that component throws IllegalArgumentException.
 */
package com.raltalor.purple.android.ui.settings

import android.content.Context
import android.util.AttributeSet

import androidx.preference.R
import androidx.preference.SwitchPreferenceCompat

import com.raltalor.purple.android.HasPurpleActivityComponent

import javax.inject.Inject

import com.raltalor.purple.android.config.SettingsStore

import com.raltalor.purple.android.ui.findActivity

class IssueCleanupPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
    defStyleRes: Int = 0
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes) {
    @Inject
    lateinit var settingsRepository: SettingsStore

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    init {
        registerWithActivity(context)
        setPreferenceDataStore(settingsManagerDataStore)
    }

    private fun registerWithActivity(context: Context) {
        val activity = findActivity(context)
        if (activity is HasPurpleActivityComponent) {
            activity.purpleActivityComponent.inject(this)
        } else {
            throw IllegalArgumentException("Cannot use outside of PurpleBaseActivity")
        }
    }
}
