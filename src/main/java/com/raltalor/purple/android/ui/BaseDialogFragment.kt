/*
 * Injects each dialog from its host activity's component before the base onAttach runs, so
 * subclasses can use their injected fields from onCreate on.
 */
package com.raltalor.purple.android.ui

import android.content.Context
import androidx.fragment.app.DialogFragment
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.HasPurpleActivityComponent

/**
 * Base of the app's dialogs: injects them from the host activity's [ActivityComponent].
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun inject(component: ActivityComponent)

    override fun onAttach(context: Context) {
        val host = requireActivity()
        // A host activity without HasPurpleActivityComponent throws IllegalStateException.
        check(host is HasPurpleActivityComponent) { "$host is not HasPurpleActivityComponent" }
        inject(host.purpleActivityComponent)
        super.onAttach(context)
    }
}
