package com.raltalor.purple.android.ui.settings

import android.content.Context
import android.util.AttributeSet

import androidx.preference.R
import androidx.preference.SwitchPreferenceCompat

import com.raltalor.purple.android.PurpleBaseActivity

import javax.inject.Inject

import storage.SettingsRepository

import utils.ContextUtils

class IssueCleanupPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
    defStyleRes: Int = 0
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes) {
    @Inject
    lateinit var settingsRepository: SettingsRepository

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    init {
        registerWithActivity(context)
        setPreferenceDataStore(settingsManagerDataStore)
    }

    private fun registerWithActivity(context: Context) {
        val activity = ContextUtils.findActivity(context)
        if (activity is PurpleBaseActivity) {
            activity.activityComponent.inject(this)
        } else {
            throw IllegalArgumentException("Cannot use outside of PurpleBaseActivity")
        }
    }
}
