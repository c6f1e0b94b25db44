package utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Adds [fragment] into the container [containerId] of [fragmentManager], on the back stack under [tag] if
 * [addToBackStack].
 */
fun addFragment(
    fragmentManager: FragmentManager,
    fragment: Fragment,
    @IdRes containerId: Int,
    addToBackStack: Boolean,
    tag: String?,
) {
    val transaction = fragmentManager.beginTransaction()
    transaction.add(containerId, fragment, tag)
    if (addToBackStack) {
        transaction.addToBackStack(tag)
    }
    transaction.commit()
}
