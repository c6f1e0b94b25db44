/*
 * Dialog preference that holds the cleanup issue count as a string, shows it as the summary and
 * persists it as an int. init injects dependencies through the host activity's component, routes
 * persistence to SettingsManagerDataStore and seeds the value from issueCleanupManager.amount.
 * setValue is the single path for changing the value: it trims leading zeros, persists the number,
 * updates the summary and notifies dependents when blocking changes. A blank value disables
 * dependents, and the preference dims its own views when it is disabled. Instance state carries
 * the value only when the preference is not persistent.
 */
package com.raltalor.purple.android.ui.settings

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.AbsSavedState
import android.widget.TextView
import androidx.preference.DialogPreference
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.raltalor.purple.android.HasPurpleActivityComponent
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import javax.inject.Inject
import mu.KLogging
import com.raltalor.purple.android.ui.findActivity

/**
 * Dialog preference for the issue count setting of the issue cleanup.
 */
class IssueCleanupIssueCountPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.dialogPreferenceStyle,
    defStyleRes: Int = 0
) : DialogPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Filled by injectDependencies during init. Construction fails before any use if injection is
     * not possible.
     */
    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var issueCleanupManager: IssueCleanupManager

    private var titleView: TextView? = null
    private var summaryView: TextView? = null

    private var value = ""

    /**
     * The order matters: the lateinit fields must be injected before the data store is set and
     * amount is read.
     */
    init {
        injectDependencies(context)
        super.setPreferenceDataStore(settingsManagerDataStore)
        val amount = issueCleanupManager.amount.toString()
        setValue(amount)
        setSummary(amount)
    }

    /**
     * If findActivity gives an activity that is not a HasPurpleActivityComponent, this throws
     * IllegalArgumentException and the preference cannot be created.
     */
    private fun injectDependencies(context: Context) {
        val activity = findActivity(context)
        if (activity is HasPurpleActivityComponent) {
            activity.purpleActivityComponent.inject(this)
        } else {
            throw IllegalArgumentException("Cannot use outside of PurpleBaseActivity")
        }
    }

    // region Dependency
    private fun setViewsEnabled(enabled: Boolean) {
        // Disabled rows are drawn at 30% opacity. The views are null until onBindViewHolder runs,
        // so a call before binding has no visible effect.
        val alpha = if (enabled) 1.0f else 0.3f
        titleView?.alpha = alpha
        summaryView?.alpha = alpha
    }

    /**
     * A value of "0" is trimmed to "" by setValue, so a zero count also disables dependents.
     */
    override fun shouldDisableDependents(): Boolean {
        return value.isBlank() || super.shouldDisableDependents()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        titleView = holder.itemView.findViewById(android.R.id.title)
        summaryView = holder.itemView.findViewById(android.R.id.summary)
        // The views are looked up again on every bind, so the alpha is reapplied here.
        setViewsEnabled(isEnabled)
    }

    override fun onDependencyChanged(dependency: Preference, disableDependent: Boolean) {
        super.onDependencyChanged(dependency, disableDependent)
        setViewsEnabled(!disableDependent)
    }

    // endregion

    // region Value Getter/Setter
    fun getValue() = value

    /**
     * The XML default is read as a string and parsed. Text that is not a number throws
     * NumberFormatException.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Int? {
        return a.getString(index)?.toInt()
    }

    /**
     * wasBlocking is captured before the change so notifyDependencyChange runs only when blocking
     * switches on or off. Example: "007" becomes "7"; "0" becomes "", which blanks the summary,
     * persists 0 and starts blocking dependents.
     */
    fun setValue(newValue: String) {
        val wasBlocking = shouldDisableDependents()
        newValue.trimStart('0').also {
            value = it
            setSummary(it)
            // A value that does not parse, including digits beyond the Int range, is persisted as
            // 0 while the text stays in value.
            persistInt(it.toIntOrNull() ?: 0)
        }
        val isBlocking = shouldDisableDependents()
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking)
        }
    }

    // endregion

    // region Saved State
    private class SavedState : BaseSavedState {
        var value = ""

        constructor(superState: Parcelable) : super(superState)

        /**
         * A null parcel gives an empty value.
         */
        constructor(source: Parcel?) : super(source) {
            value = source?.readString() ?: ""
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(value)
        }

        /**
         * The Parcelable framework uses CREATOR to rebuild SavedState from a parcel.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(parcel: Parcel): SavedState = SavedState(parcel)

                    override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
                }
        }
    }

    // endregion

    // region State Persistence
    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a SavedState restores the value. Any other state goes straight to the superclass.
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            setValue(state.value)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // A persistent preference reloads its value from storage, so the value is saved into
        // instance state only when the preference is not persistent.
        if (isPersistent) {
            return super.onSaveInstanceState()
        }
        return SavedState(super.onSaveInstanceState() ?: AbsSavedState.EMPTY_STATE).also {
            it.value = value
        }
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // The persisted int is turned back into a string and goes through setValue, so a stored 0
        // becomes an empty value.
        setValue(getPersistedInt(defaultValue as Int).toString())
        super.onSetInitialValue(defaultValue)
    }

    // endregion

    companion object : KLogging()
}
