package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreferenceCompat
import com.google.common.base.Preconditions
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.tracking.EventTracker
import com.raltalor.purple.android.util.activity.ActivityResolver
import javax.inject.Inject

class TrackingPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.m_2.l,
    defStyleRes: Int = 0
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes) {

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var trackingManager: EventTracker

    private fun bindToActivity(context: Context) {
        val activity = ActivityResolver.resolve(context)
        Preconditions.n(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).activityComponent.inject(this)
    }

    init {
        bindToActivity(context)
        preferenceDataStore = settingsManagerDataStore
        val trackingForceOptIn = context.resources.getBoolean(R.bool.tracking_force_opt_in)
        K0(trackingManager.isTrackingEnabled || trackingForceOptIn)
    }
}
