/*
 * A settings switch for tracking that gets its dependencies from the hosting activity's component
 * while it is being constructed, so it can also be inflated from XML through the generated
 * constructor overloads. After injection, its stored value goes through the settings data store.
 * Its starting checked state comes from the tracking manager, and a boolean resource can force it
 * on.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreferenceCompat
import com.google.common.base.Preconditions
import com.raltalor.purple.android.HasPurpleActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.ui.findActivity
import com.raltalor.purple.android.ui.settings.SettingsManagerDataStore
import javax.inject.Inject

class TrackingPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.switchPreferenceCompatStyle,
    defStyleRes: Int = 0
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes) {

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var trackingManager: TrackingManager

    /**
     * Fills both lateinit fields; reading either one before this runs throws
     * UninitializedPropertyAccessException.
     */
    private fun bindToActivity(context: Context) {
        val activity = findActivity(context)
        // Throws IllegalArgumentException when the found activity does not expose the activity
        // component.
        Preconditions.checkArgument(activity is HasPurpleActivityComponent, "Cannot use outside of PurpleBaseActivity")
        (activity as HasPurpleActivityComponent).purpleActivityComponent.inject(this)
    }

    init {
        bindToActivity(context)
        // Makes the preference read and write through this store instead of the default shared
        // preferences.
        preferenceDataStore = settingsManagerDataStore
        val trackingForceOptIn = context.resources.getBoolean(R.bool.tracking_force_opt_in)
        // Either source turns the switch on; for example, tracking off with the force flag true
        // still shows it checked.
        isChecked = trackingManager.isTrackingEnabled || trackingForceOptIn
    }
}
