/*
 * Returns the host activity's ViewModelStore, so view models are scoped to the activity rather
 * than the fragment. requireActivity throws if the fragment is not attached.
 */
package com.raltalor.purple.android.ui.splash

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class SplashFragmentSpecialInlinedActivityViewModelsDefaultClosure(
    private val fragment: Fragment,
) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
