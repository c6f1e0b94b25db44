package dialogs

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows the error dialogs of the app, each [tag] at most once at a time.
 */
object ErrorDialogs {
    fun show(fragmentManager: FragmentManager, tag: String, create: () -> DialogFragment) {
        if (fragmentManager.findFragmentByTag(tag) == null && !fragmentManager.isStateSaved) {
            create().show(fragmentManager, tag)
        }
    }
}
