/*
 * Shows the settings screen from its preference XML and sets the activity title on each resume. It
 * replaces only the issue cleanup count preference's stock dialog with an alert holding a
 * number-keyboard text field, whose OK button goes through the preference's change listener before
 * storing.
 */
package com.raltalor.purple.android.ui.settings

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.raltalor.purple.android.ActivityTitleHost
import com.raltalor.purple.android.R

/**
 * The settings screen: the issue cleanup preferences and the way to the about screen
 * (through the activity's [PreferenceFragmentCompat.OnPreferenceStartFragmentCallback]).
 */
class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.uix_settings, rootKey)
    }

    override fun onResume() {
        super.onResume()
        (activity as? ActivityTitleHost)?.setActionBarTitle(getString(R.string.uix_settings_title))
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Every other preference keeps the library's default dialog.
        if (preference !is IssueCleanupIssueCountPreference) {
            super.onDisplayPreferenceDialog(preference)
            return
        }
        val input = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(preference.getValue())
        }
        AlertDialog.Builder(requireContext(), R.style.ui_AlertDialog)
            .setTitle(preference.dialogTitle)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val value = input.text.toString()
                // The change listener may veto the typed text, and only accepted text is stored.
                // The number input type only sets the keyboard, so an empty string can still reach
                // the listener.
                if (preference.callChangeListener(value)) {
                    preference.setValue(value)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
