/*
 * A dialog-backed preference holding the issue-cleanup count as a string while storing it as an
 * int. Its setter is the single path for changes: it strips leading zeros, updates the summary,
 * persists through the injected data store, and tells dependents when emptiness flips.
 * Construction injects dependencies, switches storage to that data store and seeds the value from
 * the kiosk issue-cleanup settings. Title and summary are dimmed while disabled. When not
 * persistent, the value survives configuration changes in a custom saved-state parcel.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.DialogPreference
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.raltalor.purple.android.app.purple.AttrIds
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.ui.util.toActivity
import javax.inject.Inject
import mu.KLogging

class IssueCleanupIssueCountPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.issueCleanupIssueCountPreferenceStyle,
    defStyleRes: Int = 0
) : DialogPreference(context, attrs, defStyleAttr, defStyleRes) {

    var selectedValue = ""
        set(value) {
            // Captured before the change, so dependents are only notified on a real transition.
            val disableDependents = shouldDisableDependents()
            // Example: "007" becomes "7"; "0" becomes "", which persists 0 and disables
            // dependents.
            field = value.trimStart('0')
            summary = field
            persistInt(if (field.isEmpty()) 0 else field.toInt())
            val newDisableDependents = shouldDisableDependents()
            if (newDisableDependents != disableDependents) {
                notifyDependencyChange(newDisableDependents)
            }
        }

    init {
        registerWithActivity(context)

        // Must precede the seeding below, because assigning selectedValue persists through this
        // store.
        preferenceDataStore = settingsManagerDataStore

        // retrieve selected issue count from context
        val selectedIssueCount = kioskContext.issueCleanupSettings.issueCount.toString()
        selectedValue = selectedIssueCount
        // Replaces the trimmed summary from the setter with the raw text, so a count of 0 shows
        // "0" rather than nothing.
        summary = selectedIssueCount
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

    private var titleView: TextView? = null

    private var summaryView: TextView? = null

    private fun updateTextAlpha(enabled: Boolean) {
        titleView?.alpha = if (enabled) 1f else 0.3f
        summaryView?.alpha = if (enabled) 1f else 0.3f
    }

    override fun shouldDisableDependents(): Boolean {
        // An empty value, meaning a count of zero, turns dependents off as well as the base rule.
        return TextUtils.isEmpty(selectedValue) || super.shouldDisableDependents()
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Int? {
        // The XML default is read as text and parsed; text that is not a whole number makes toInt
        // throw NumberFormatException.
        return a.getString(index)?.toInt()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        titleView = holder.itemView.findViewById<TextView>(android.R.id.title)
        summaryView = holder.itemView.findViewById<TextView>(android.R.id.summary)
        // Applies the current enabled state to freshly bound views.
        updateTextAlpha(isEnabled)
    }

    override fun onDependencyChanged(dependency: Preference?, disableDependent: Boolean) {
        super.onDependencyChanged(dependency, disableDependent)

        // A disabling dependency dims the texts to 0.3 alpha; re-enabling restores full opacity.
        updateTextAlpha(!disableDependent)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is IssueCountSavedState) {
            super.onRestoreInstanceState(state)
        } else {
            super.onRestoreInstanceState(state.superState)
            // Goes through the setter, so restoring also persists the value and may notify
            // dependents.
            selectedValue = state.issueCount
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // A persistent preference reloads its value in onSetInitialValue, so no extra state is
        // needed.
        return if (isPersistent) {
            super.onSaveInstanceState()
        } else {
            IssueCountSavedState(super.onSaveInstanceState()).apply {
                issueCount = selectedValue
            }
        }
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // The persisted int wins when present; otherwise the default from onGetDefaultValue is
        // used.
        selectedValue = getPersistedInt(defaultValue as Int).toString()
        super.onSetInitialValue(defaultValue)
    }

    private class IssueCountSavedState : Preference.BaseSavedState {

        var issueCount: String = ""

        constructor(superState: Parcelable) : super(superState) {
        }

        constructor(source: Parcel) : super(source) {
            // A null string in the parcel becomes "".
            issueCount = source.readString() ?: ""
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            // Written after the superclass data, matching the read order in the Parcel
            // constructor.
            dest.writeString(issueCount)
        }

        companion object {

            /**
             * JvmField exposes CREATOR as the static field that Android's Parcelable lookup
             * requires.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<IssueCountSavedState> = object : Parcelable.Creator<IssueCountSavedState> {
                override fun createFromParcel(parcel: Parcel): IssueCountSavedState {
                    return IssueCountSavedState(parcel)
                }

                override fun newArray(i: Int): Array<IssueCountSavedState?> {
                    return arrayOfNulls(i)
                }
            }
        }
    }

    companion object : KLogging()
}
