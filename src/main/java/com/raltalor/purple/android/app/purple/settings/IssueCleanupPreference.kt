/*
 * A settings switch that gets its dependencies from the hosting PurpleBaseActivity's component
 * when it is built. It saves its checked state through the injected SettingsManagerDataStore
 * rather than default shared preferences. Each click tells the kiosk context's issue cleanup
 * settings that they changed.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreferenceCompat
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.ui.util.toActivity
import javax.inject.Inject

class IssueCleanupPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.m.l,
    defStyleRes: Int = 0
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Injection must come first because settingsManagerDataStore is a lateinit that is read on the
     * next lines; declaring the fields below init is harmless since lateinit fields have no
     * initializer to overwrite them.
     */
    init {
        registerWithActivity(context)

        val sharedPreferences = settingsManagerDataStore
        setPreferenceDataStore(sharedPreferences)
    }

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var kioskContext: KioskContext

    private fun registerWithActivity(context: Context) {
        val activity = context.toActivity()
        com.google.common.base.n.n(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).activityComponent.inject(this)
    }

    override fun onClick() {
        // super.onClick flips and stores the checked state first, so whatever reacts to the
        // notification sees the new value.
        super.onClick()

        kioskContext.issueCleanupSettings.notifyChanged()
    }
}
