package adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A [androidx.fragment.app.FragmentStatePagerAdapter] over the child fragments of [fragment] (only the current
 * page is resumed) that holds back its fragment transactions while the fragment's state is saved.
 */
@Suppress("DEPRECATION")
abstract class FragmentStatePagerAdapter(fragment: Fragment) :
    androidx.fragment.app.FragmentStatePagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var stateSaved = false

    /** Whether the state of the fragment is saved; no transaction is committed until it is no more. */
    fun setStateSaved(stateSaved: Boolean) {
        this.stateSaved = stateSaved
    }

    override fun finishUpdate(container: ViewGroup) {
        if (!stateSaved) {
            super.finishUpdate(container)
        }
    }
}
