/*
 * Drop-down preference for the cleanup mode whose only custom behaviour is in init. It injects
 * dependencies from the host activity's component and then routes persistence to
 * SettingsManagerDataStore. Construction throws IllegalArgumentException when the activity found
 * from the context is not a HasPurpleActivityComponent.
 */
package com.raltalor.purple.android.ui.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DropDownPreference
import com.raltalor.purple.android.HasPurpleActivityComponent
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import javax.inject.Inject
import com.raltalor.purple.android.ui.findActivity

/**
 * Drop-down preference for the issue cleanup mode.
 */
class IssueCleanupModePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.dropdownPreferenceStyle,
    defStyleRes: Int = 0
) : DropDownPreference(context, attrs, defStyleAttr, defStyleRes) {

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var issueCleanupManager: IssueCleanupManager

    init {
        // Injection must happen first, because settingsManagerDataStore is lateinit and is read on
        // the next line.
        injectDependencies(context)
        super.setPreferenceDataStore(settingsManagerDataStore)
    }

    private fun injectDependencies(context: Context) {
        val activity = findActivity(context)
        if (activity is HasPurpleActivityComponent) {
            activity.purpleActivityComponent.inject(this)
        } else {
            throw IllegalArgumentException("Cannot use outside of PurpleBaseActivity")
        }
    }

}
