package ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Helpers for the reader's fragments.
 */
object FragmentUtils {

    /** Whether [fragment] and all its parents are added, visible and resumed. */
    fun isUserVisible(fragment: Fragment): Boolean {
        var current: Fragment? = fragment
        while (current != null) {
            if (!current.isAdded || current.isHidden || !current.isResumed) {
                return false
            }
            current = current.parentFragment
        }
        return true
    }

    /** Shows the dialog made by [create] under [tag], unless a dialog with that tag is shown already. */
    fun showDialog(fragmentManager: FragmentManager, tag: String, create: () -> DialogFragment) {
        if (fragmentManager.findFragmentByTag(tag) == null && !fragmentManager.isStateSaved) {
            create().show(fragmentManager, tag)
        }
    }

    /** Pops all entries of the back stack of [fragmentManager]. */
    fun clearBackStack(fragmentManager: FragmentManager) {
        if (fragmentManager.backStackEntryCount > 0 && !fragmentManager.isStateSaved) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
