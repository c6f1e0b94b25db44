package utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows the dialog made by [create] under [tag], unless a fragment with that tag is already shown or the
 * state of this [FragmentManager] was saved.
 */
fun FragmentManager.showDialog(tag: String, create: () -> DialogFragment) {
    if (findFragmentByTag(tag) != null || isStateSaved) {
        return
    }
    create().show(this, tag)
}
